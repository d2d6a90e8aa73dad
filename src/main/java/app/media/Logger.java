package app.media;

/**
 * Short logging calls of the screens and view models, on top of {@link Logger2}.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Logger2.log(tag, message);
    }

    public static void debug(String tag, String message) {
        Logger2.debug(tag, message);
    }

    public static void logError(String tag, String message) {
        Logger2.error(tag, message);
    }
}
