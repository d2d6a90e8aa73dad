/*
 * Tests the Scheduler built by SchedulerFactory against recording proxies: dispatching to a
 * registered backend decorates the event, persists it inside the guard and schedules work, while
 * an unknown backend touches none of these and the callback gets an IllegalArgumentException.
 */
package scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SchedulerTest {
    /**
     * One flat log shared by all recorders and the guard: each method name is followed by its
     * arguments, so the expected list reads as the calls in order.
     */
    private final List<Object> calls = new ArrayList<>();

    /** Records each call's method name and arguments, and answers {@code answer}. */
    private <T> T recorder(Class<T> type, Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            calls.add(method.getName());
            calls.addAll(Arrays.asList(args));
            return answer;
        }));
    }

    @Test
    public void dispatchPersistsAndSchedulesThroughTheRegisteredBackendAndReportsAnUnregisteredOne() {
        EventInternal event = EventInternal.builder().setTransportName("t").setEventMillis(1).setUptimeMillis(2)
                .setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[] {1})).build();
        EventInternal decorated = event.toBuilder().addMetadata("decorated", "yes").build();
        // The backend answers decorated to every call, so that is what decorate returns and what
        // the test expects persisted.
        TransportBackend backend = recorder(TransportBackend.class, decorated);
        SynchronizationGuard guard = new SynchronizationGuard() {
            @Override
            public <T> T runCriticalSection(CriticalSection<T> section) {
                calls.add("guard");
                return section.execute();
            }
        };
        // Runnable::run executes dispatch work on the calling thread, so every call is logged
        // before dispatch returns; only the name "cct" resolves to a backend, any other gives
        // null.
        Scheduler scheduler = SchedulerFactory.newInstance(Runnable::run, name -> "cct".equals(name) ? backend : null,
                recorder(WorkScheduler.class, null), recorder(EventStore.class, null), guard);
        List<Exception> results = new ArrayList<>();
        TransportContext cct = TransportContext.builder().setBackendName("cct").build();

        scheduler.dispatch(cct, event, results::add);
        assertEquals(Arrays.asList("decorate", event, "guard", "persist", cct, decorated, "schedule", cct, 1), calls);
        // The callback got null for the successful dispatch: one entry, no exception.
        assertEquals(Collections.singletonList(null), results);

        calls.clear();
        scheduler.dispatch(TransportContext.builder().setBackendName("other").build(), event, results::add);
        // Nothing reached the backend, guard, store or work scheduler for an unregistered name.
        assertTrue(calls.isEmpty());
        assertTrue(results.get(1) instanceof IllegalArgumentException);
        assertEquals("Transport backend 'other' is not registered", results.get(1).getMessage());
    }
}
