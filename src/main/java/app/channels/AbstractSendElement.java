/*
 * Base for send entries kept in a lock-free linked list: polling such an entry always reports an
 * offer success, and no undelivered-element handler is given by default.
 */
package app.channels;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public abstract class AbstractSendElement<E> extends LockFreeLinkedListNode implements SendElement<E> {
    @Override
    public Symbol pollResult() {
        return kotlinx.coroutines.channels.AbstractChannelKt.OFFER_SUCCESS;
    }

    public kotlin.jvm.functions.Function1<Throwable, kotlin.Unit> onUndeliveredElement(E element) {
        return null;
    }

    /**
     * Subclasses decide how a waiting sender is resumed once the channel has closed.
     */
    public abstract void resumeSendClosed(kotlinx.coroutines.channels.Closed<?> closedToken);
}
