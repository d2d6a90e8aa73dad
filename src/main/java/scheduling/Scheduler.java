/*
 * Hands each event to the executor and returns at once, so no failure is thrown back to the caller
 * of dispatch. The queued task looks up the backend, decorates the event and stores and schedules
 * it under the guard, reporting the outcome only through the callback: null on success, an
 * exception otherwise.
 */
package scheduling;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

/**
 * Dispatches events on an executor. The backend registered for the event's
 * context decorates the event, which is then persisted inside the guard and
 * scheduled for sending.
 */
public class Scheduler implements EventDispatcher {
    /**
     * Named after TransportRuntime rather than this class, so warnings appear under that logger.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;
    private final WorkScheduler workScheduler;
    private final EventStore eventStore;
    private final SynchronizationGuard guard;

    public Scheduler(
        Executor executor,
        BackendRegistry backends,
        WorkScheduler workScheduler,
        EventStore eventStore,
        SynchronizationGuard guard) {
        this.executor = executor;
        this.backends = backends;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void dispatch(
        final TransportContext transportContext,
        final EventInternal event,
        final TransportScheduleCallback callback) {
        executor.execute(
                () -> scheduleOnExecutor(transportContext, callback, event));
    }

    private void scheduleOnExecutor(TransportContext transportContext, TransportScheduleCallback callback,
            EventInternal event) {
        try {
            TransportBackend backend = backends.get(transportContext.getBackendName());
            // An unregistered backend name is reported rather than thrown: logged, passed to the
            // callback as an IllegalArgumentException, and nothing is stored.
            if (backend == null) {
                String message = String.format(
                        "Transport backend '%s' is not registered",
                        transportContext.getBackendName());
                logger.warning(message);
                callback.onSchedule(
                        new IllegalArgumentException(
                                message));
            } else {
                // Decoration runs outside the guard, so only the store write and scheduling are
                // serialized.
                final EventInternal modifiedEvent =
                        backend.decorate(event);
                guard.runCriticalSection(
                        () -> persistAndSchedule(transportContext, modifiedEvent));
                callback.onSchedule(null);
            }
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }

    private Object persistAndSchedule(
        TransportContext transportContext, 
        EventInternal event) {

        // Storing precedes scheduling, and both run under the guard, so scheduling never runs
        // before this event is written.
        eventStore.persist(transportContext, event);
        workScheduler.schedule(transportContext, 1);
        return null;
    }
}
