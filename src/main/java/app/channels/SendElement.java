package app.channels;

import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.y_2;

public interface SendElement<E> {
    Object pollResult();

    void resumeSend(E element);

    y_2 tryResumeSend(E element, m_2.c_2 op);
}
