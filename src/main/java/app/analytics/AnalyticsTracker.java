/*
 * Keeps one shared wrapper around a FirebaseAnalytics handle and turns app actions into Firebase
 * events, each with a fixed or caller-given name and string parameters in a Bundle. getInstance
 * creates the wrapper on first use. Each log method builds a fresh Bundle and sends the event only
 * when the handle is non-null and the static enabled flag is true; otherwise the call does
 * nothing.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * AnalyticsTracker provides convenience methods for logging Firebase
 * Analytics events.
 */
public class AnalyticsTracker {

    private FirebaseAnalytics analytics;

    private AnalyticsTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void init() {
        // do nothing
    }


    private static AnalyticsTracker instance;

    /**
     * The instance is created on the first call only, so the first caller's Context is the one
     * used to get the Firebase handle: getInstance(a) then getInstance(b) both return the object
     * built from a.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }



    /**
     * Static, so this one flag gates logging for every caller of the shared instance.
     */
    private static boolean enabled = true;


    public void logButtonClick(String buttonLabel) {

        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            b.putString("button_name", buttonLabel);
            analytics.logEvent("button_click", b);
        }
    }

    /**
     * The caller's name is sent with an empty Bundle, so the event has no custom parameters;
     * logCustomEvent and logSimpleEvent below behave the same way.
     */
    public void logEvent(String eventName) {

        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            analytics.logEvent(eventName, b);
        }
    }

    public void logEffectSelected(String effect) {
        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            b.putString("effect_type", effect);
            analytics.logEvent("sel_effect", b);
        }

    }

    public void logFilterSelected(String filter) {
        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            b.putString("filter_type", filter);
            analytics.logEvent("sel_filter", b);
        }

    }

    public void logCustomEvent(String eventName) {
        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            analytics.logEvent(eventName, b);
        }

    }

    /**
     * Unlike the other methods, the event name comes from the caller, and only the id is attached,
     * under item_id.
     */
    public void logItemSelected(String itemName, String id) {
        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            b.putString("item_id", id);
            analytics.logEvent(itemName, b);
        }

    }

    public void logRecord(String effectType, String recordMode, String recordSelectType) {
        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            b.putString("record_mode", recordMode);
            b.putString("effect_type", effectType);
            b.putString("record_event_type", recordSelectType);
            analytics.logEvent("record", b);
        }
    }

    public void logSimpleEvent(String eventType) {
        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            analytics.logEvent(eventType, b);
        }
    }

    /**
     * content_type is always video_mp4, whatever arguments are passed.
     */
    public void logShare(String effect, String recordType, String appName) {
        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            b.putString("record_mode", recordType);
            b.putString("effect_type", effect);
            b.putString("app_type", appName);
            b.putString("content_type", "video_mp4");
            analytics.logEvent("share", b);
        }
    }

    /**
     * false sends tutorial_begin and true sends tutorial_complete, both with an empty Bundle.
     */
    public void logTutorial(boolean ending) {
        if (analytics != null && enabled) {
            Bundle b = new Bundle();
            if (!ending) {
                analytics.logEvent("tutorial_begin", b);
            }
            else {
                analytics.logEvent("tutorial_complete", b);
            }


        }
    }
}
