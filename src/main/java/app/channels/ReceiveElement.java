package app.channels;

import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.y_2;

public abstract class ReceiveElement extends m_2 {
    public abstract void completeResumeReceive();

    public abstract Object getValue();

    public abstract void resumeReceiveClosed(f4.l_2<?> closedToken);

    public abstract y_2 tryResumeReceive(m_2.c_2 op);

    public void onRemoved() {
    }
}
