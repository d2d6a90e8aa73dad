/*
 * Calls ChannelJob's suspending send from Java by passing a Continuation by hand. It checks that
 * send finishes without suspending, completes the deferred with true and delivers the value
 * through the channel. A buffer of one lets both send and receive complete at once; NOT_SUSPENDED
 * fails the test if either would suspend.
 */
package channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

import org.junit.Test;

public class ChannelJobTest {
    /** A caller that never expects to be resumed: every call below completes without suspending. */
    private static final Continuation<Object> NOT_SUSPENDED = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            throw new AssertionError("suspended");
        }
    };

    @Test
    public void sendCompletesTheDeferredAndSends() {
        // Capacity 1 holds "x" until it is received, so neither send nor receive has to wait.
        Channel<String> channel = ChannelKt.Channel(1, BufferOverflow.SUSPEND, null);
        // A deferred with no parent job, so only ChannelJob completes it.
        CompletableDeferred<Boolean> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        ChannelJob<String> job = new ChannelJob<>(channel, deferred);

        // From Java, a suspend function returns either its result or the suspended marker.
        // Returning Unit means send finished at once.
        assertSame(Unit.INSTANCE, job.send("x", NOT_SUSPENDED));
        assertTrue(job.isCompleted());
        assertEquals(Boolean.TRUE, job.getCompleted());
        assertEquals("x", channel.receive(NOT_SUSPENDED));
    }
}
