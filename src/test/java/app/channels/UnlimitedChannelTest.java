/*
 * Calls UnlimitedChannel's suspending functions from Java by passing a Continuation by hand. A
 * call that must wait returns COROUTINE_SUSPENDED, and its later resumption is recorded in
 * resumed. Successful values arrive at resumeWith as plain objects, which is what the asserts
 * compare against.
 */
package app.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;

public class UnlimitedChannelTest {
    private final List<Object> resumed = new ArrayList<>();

    private final Continuation<Object> continuation = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            resumed.add(result);
        }
    };

    @Test
    public void valueSentIsReceivedAndSenderResumed() {
        UnlimitedChannel<String> channel = new UnlimitedChannel<>(null);
        // A waiting receiver gets the value as soon as it is sent.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), channel.receive(continuation));
        // The send completes at once with Unit, and the waiting receive is resumed with the value
        // at index 0.
        assertEquals(Unit.INSTANCE, channel.send("first", continuation));
        assertEquals("first", resumed.get(0));

        // A sender waits until the value is taken, then resumes.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), channel.send("second", continuation));
        // poll takes the value without suspending, which resumes the waiting sender with Unit at
        // index 1.
        assertEquals("second", channel.poll());
        assertEquals(Unit.INSTANCE, resumed.get(1));
    }
}
