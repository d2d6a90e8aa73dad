/*
 * Sends messages to logcat behind one static flag that starts false and is only set by init. Until
 * init runs, log, info, debug and trace print nothing, while warn, warning, error and logError
 * always print. The aliases just forward, and a null message prints as "null".
 */
package app.media;

import android.util.Log;

/**
 * The app's log: each call goes to logcat under the given tag; info/debug/trace lines are kept
 * only after init.
 */
public final class Logger {

    /**
     * Nothing sets this back to false.
     */
    private static boolean verbose;

    private Logger() {
    }

    public static void init() {
        verbose = true;
    }

    public static void log(String tag, String message) {
        if (verbose) Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        if (verbose) Log.d(tag, String.valueOf(message));
    }

    public static void trace(String tag, String message) {
        if (verbose) Log.v(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }
}
