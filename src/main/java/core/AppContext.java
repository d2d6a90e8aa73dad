package core;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context from the application's start on, for code that has no context
 * of its own.
 */
public final class AppContext {

    private static Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Context get() {
        return application;
    }
}
