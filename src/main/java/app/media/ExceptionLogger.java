package app.media;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logs the trace of a failed media command and adds it to the crash reports.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void logError(String trace) {
        Logger.error("ExceptionLogger", trace);
        FirebaseCrashlytics.getInstance().log(String.valueOf(trace));
    }
}
