package app.channels;

import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.y_2;

public abstract class AbstractSendElement<E> extends m_2 implements SendElement<E> {
    @Override // app.channels.SendElement
    public y_2 pollResult() {
        return f4.b_2.b;
    }

    public u3.l_2<Throwable, j3.u_2> onUndeliveredElement(E element) {
        return null;
    }

    public abstract void resumeSendClosed(f4.l_2<?> closedToken);
}
