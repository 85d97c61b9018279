package app.channels;

import d4.k0_2;

public interface Channel<E> extends k0_2, SendChannel<E> {
}
