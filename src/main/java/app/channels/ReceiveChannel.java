package app.channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.selects.c_2;
import n3.d_2;

public interface ReceiveChannel<E> {
    void cancel(CancellationException cause);

    c_2<f4.i_2<E>> onReceiveOrClosed();

    Object receiveOrClosed(d_2<? super f4.i_2<? extends E>> continuation);
}
