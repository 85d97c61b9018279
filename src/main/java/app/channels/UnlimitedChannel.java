/*
 * Channel whose four buffer checks all answer true, so AbstractChannel never holds elements in a
 * buffer.
 */
package app.channels;

public class UnlimitedChannel<E> extends kotlinx.coroutines.channels.AbstractChannel<E> {
    public UnlimitedChannel(kotlin.jvm.functions.Function1<? super E, kotlin.Unit> onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    /**
     * Reporting the buffer as always empty and always full means an element passes only straight
     * from a sender to a waiting receiver.
     */
    @Override
    protected final boolean isBufferAlwaysEmpty() {
        return true;
    }

    @Override
    protected final boolean isBufferEmpty() {
        return true;
    }

    @Override
    protected final boolean isBufferAlwaysFull() {
        return true;
    }

    @Override
    protected final boolean isBufferFull() {
        return true;
    }
}
