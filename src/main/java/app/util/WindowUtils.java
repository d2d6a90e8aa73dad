package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen measures and full-screen window flags of the recording screen and its panels.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /** Screen width in pixels; the tutorial's highlight radii are fractions of it. */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen width in pixels, the unit that turns a touch position into a shader offset. */
    public static float getDisplayScale(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Hides the status and navigation bars until the user swipes them in. */
    public static void hideSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** A panel's dialog window stays full screen, so showing it brings back no system bars. */
    public static void applyWindowFlags(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi(window);
    }
}
