/*
 * Wraps Firebase Analytics in one shared tracker. The companion's getInstance builds it from a
 * Context and stores it in a static field, and later calls return that stored object. Each log
 * method checks the static enabled flag, puts at most one string parameter into a Bundle and
 * passes the event name and Bundle to FirebaseAnalytics.logEvent.
 */
package app.analytics2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker {

    public static final Companion Companion = new Companion();
    /**
     * Volatile, so a tracker stored by getInstance on one thread is seen by getExistingInstance on
     * another.
     */
    private static volatile AnalyticsTracker instance = null;
    /**
     * While false, every log method returns without building a Bundle or sending anything.
     */
    private static boolean enabled = true;

    private final FirebaseAnalytics firebaseAnalytics;

    public final void logProcessEvent(String processEvent, String effectType) {
        if (enabled) {
            Bundle bundle = new Bundle();
            // logProcessEvent and logEffectEvent send the same effect_type key and differ only in
            // the event name the caller passes.
            bundle.putString("effect_type", effectType);
            this.firebaseAnalytics.logEvent(processEvent, bundle);
        }
    }

    public final void logToonModeEvent(String eventName, String mode) {
        if (enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("toon_mode", mode);
            this.firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public final void logChangeEffect(String effectType) {
        if (enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("effect_type", effectType);
            // Here the event name is fixed and only the effect type varies.
            this.firebaseAnalytics.logEvent("change_effect", bundle);
        }
    }

    public final void logEffectEvent(String recordEvent, String effectType) {
        if (enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("effect_type", effectType);
            this.firebaseAnalytics.logEvent(recordEvent, bundle);
        }
    }

    public final void logEvent(String eventName) {
        if (enabled) {
            // An empty Bundle is sent, so the event carries no parameters.
            this.firebaseAnalytics.logEvent(eventName, new Bundle());
        }
    }

    /**
     * Private, so instances come only from the companion's getInstance.
     */
    private AnalyticsTracker(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Returns null until getInstance has been called at least once.
     */
    public static final AnalyticsTracker getExistingInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        public final AnalyticsTracker getInstance(Context context) {
            AnalyticsTracker analyticsTracker;
            AnalyticsTracker existing = AnalyticsTracker.getExistingInstance();
            if (existing != null) {
                return existing;
            }
            synchronized (this) {
                // Builds the tracker from the given context and stores it in the static field, so
                // later calls take the early return above.
                analyticsTracker = new AnalyticsTracker(context);
                AnalyticsTracker.instance = analyticsTracker;
            }
            return analyticsTracker;
        }
    }
}
