/*
 * Sending side of a channel: close with an optional cause, and a suspending send taking a
 * continuation.
 */
package app.channels;

public interface SendChannel<E> {
    boolean close(Throwable cause);

    Object send(E element, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);

    public static final class SendChannelDefaults {
        /**
         * Bit 1 of mask marks an omitted cause, which then becomes null; for example, mask 1 calls
         * close(null). A non-null handler is rejected with an exception.
         */
        public static boolean close(SendChannel channel, Throwable cause, int mask, Object handler) {
            if (handler == null) {
                if ((mask & 1) != 0) {
                    cause = null;
                }
                return channel.close(cause);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
        }
    }
}
