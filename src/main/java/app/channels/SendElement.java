/*
 * Queued sender entry: reports a poll result and is resumed either at once or through a prepare
 * operation.
 */
package app.channels;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public interface SendElement<E> {
    Object pollResult();

    void resumeSend(E element);

    Symbol tryResumeSend(E element, LockFreeLinkedListNode.PrepareOp op);
}
