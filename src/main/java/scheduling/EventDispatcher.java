package scheduling;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Hands an event for a transport context on to be stored and scheduled; the outcome is reported to
 * the callback (null on success).
 */
public interface EventDispatcher {
    void dispatch(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback);
}
