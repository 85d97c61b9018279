/*
 * Base for receive entries in a lock-free list: a sender calls tryResumeReceive and, only on a
 * non-null token, completeResumeReceive, while resumeReceiveClosed serves a closed channel.
 */
package app.channels;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public abstract class ReceiveElement extends LockFreeLinkedListNode {
    public abstract void completeResumeReceive();

    public abstract Object getValue();

    public abstract void resumeReceiveClosed(kotlinx.coroutines.channels.Closed<?> closedToken);

    public abstract Symbol tryResumeReceive(LockFreeLinkedListNode.PrepareOp op);

    /**
     * Removal from the list does nothing by default.
     */
    public void onRemoved() {
    }
}
