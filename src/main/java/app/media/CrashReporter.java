/*
 * Each log method joins the stage and labelled details into one Exception message, and
 * recordException logs it to logcat and records it in Crashlytics as non-fatal.
 */
package app.media;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sends non-fatal errors of the media jobs to the crash reports, each with what it was working on.
 */
public final class CrashReporter {

    private CrashReporter() {
    }

    public static void recordException(Throwable e) {
        Logger.error("CrashReporter", String.valueOf(e));
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void logImageError(String stage, String bitmap, String path, String camera, String message) {
        report(stage, "bitmap=" + bitmap, "path=" + path, "camera=" + camera, message);
    }

    public static void logConversionError(String stage, String input, String output, String camera, String message) {
        report(stage, "input=" + input, "output=" + output, "camera=" + camera, message);
    }

    public static void logConcatError(String stage, String file, String camera, String message) {
        report(stage, "file=" + file, "camera=" + camera, message);
    }

    private static void report(String stage, String... details) {
        // For example, stage "concat", file "a.mp4", camera "front" and message "eof" give
        // "concat: file=a.mp4, camera=front, eof".
        recordException(new Exception(stage + ": " + String.join(", ", details)));
    }
}
