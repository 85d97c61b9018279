/*
 * Receiving side of a channel: callers can cancel it, suspend for a value-or-closed result, or
 * select on that same result.
 */
package app.channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.selects.SelectClause1;
import kotlin.coroutines.Continuation;

public interface ReceiveChannel<E> {
    void cancel(CancellationException cause);

    SelectClause1<kotlinx.coroutines.channels.ValueOrClosed<E>> onReceiveOrClosed();

    Object receiveOrClosed(Continuation<? super kotlinx.coroutines.channels.ValueOrClosed<? extends E>> continuation);
}
