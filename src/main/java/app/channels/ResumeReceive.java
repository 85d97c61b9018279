package app.channels;

import d4.o0_2;
import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.y_2;

public class ResumeReceive<E> extends ReceiveElement {
    public final d4.m_2<j3.u_2> continuation;

    private final E value;

    public ResumeReceive(E value, d4.m_2<? super j3.u_2> continuation) {
        this.value = value;
        this.continuation = (d4.m_2<j3.u_2>) continuation;
    }

    @Override // app.channels.ReceiveElement
    public E getValue() {
        return this.value;
    }

    @Override // app.channels.ReceiveElement
    public y_2 tryResumeReceive(m_2.c_2 idempotent) {
        Object token;
        token = this.continuation.c(j3.u_2.a, idempotent == null ? null : idempotent.c);
        if (token == null) {
            return null;
        }
        if (idempotent != null) {
            idempotent.d();
        }
        return d4.p_2.a;
    }

    @Override // app.channels.ReceiveElement
    public void completeResumeReceive() {
        this.continuation.t(d4.p_2.a);
    }

    @Override // app.channels.ReceiveElement
    public void resumeReceiveClosed(f4.l_2<?> closedToken) {
        n3.d_2 continuation = this.continuation;
        Throwable cause = closedToken.V();
        j3.n_2.a_2 companion = j3.n_2.a;
        continuation.resumeWith(j3.n_2.a(j3.o_2.a(cause)));
    }

    @Override
    public String toString() {
        return o0_2.a(this) + '@' + o0_2.b(this) + '(' + getValue() + ')';
    }
}
