/*
 * Combines a coroutine scope with the sending side of a channel, adding no members.
 */
package app.channels;

import kotlinx.coroutines.CoroutineScope;

public interface Channel<E> extends CoroutineScope, SendChannel<E> {
}
