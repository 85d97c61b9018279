/*
 * Receive entry that holds a value and the waiting continuation, resuming it in two steps:
 * tryResumeReceive claims the continuation, then completeResumeReceive finishes it.
 */
package app.channels;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public class ResumeReceive<E> extends ReceiveElement {
    public final kotlinx.coroutines.CancellableContinuation<kotlin.Unit> continuation;

    private final E value;

    public ResumeReceive(E value, kotlinx.coroutines.CancellableContinuation<? super kotlin.Unit> continuation) {
        this.value = value;
        // The cast narrows the wildcard so the continuation can be resumed with Unit.
        this.continuation = (kotlinx.coroutines.CancellableContinuation<kotlin.Unit>) continuation;
    }

    @Override
    public E getValue() {
        return this.value;
    }

    @Override
    public Symbol tryResumeReceive(LockFreeLinkedListNode.PrepareOp op) {
        // The prepare-op descriptor, when present, is passed as the idempotent key so a retried
        // prepare gets the same claim.
        Object token = this.continuation.tryResume(kotlin.Unit.INSTANCE, op == null ? null : op.desc);
        // A null token means the continuation was already resumed or cancelled, so this entry can
        // no longer be used.
        if (token == null) {
            return null;
        }
        // The prepare step is finished only after the claim succeeded.
        if (op != null) {
            op.finishPrepare();
        }
        return kotlinx.coroutines.CancellableContinuationImplKt.RESUME_TOKEN;
    }

    @Override
    public void completeResumeReceive() {
        // Must follow a successful tryResumeReceive; it completes the resume with the token that
        // call returned.
        this.continuation.completeResume(kotlinx.coroutines.CancellableContinuationImplKt.RESUME_TOKEN);
    }

    @Override
    public void resumeReceiveClosed(kotlinx.coroutines.channels.Closed<?> closedToken) {
        // The continuation fails with the closed token's send exception.
        this.continuation.resumeWith(kotlin.ResultKt.createFailure(closedToken.getSendException()));
    }

    @Override
    public String toString() {
        return DebugStringsKt.getClassSimpleName(this) + '@' + DebugStringsKt.getHexAddress(this) + '(' + getValue() + ')';
    }
}
