package app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import app.fonts.FontUtils;

/**
 * Toolbar helpers shared by the screens.
 */
public final class ToolbarUtils {

    private ToolbarUtils() {
    }

    /** Gives the title of the toolbar with this id the app's bold font; call it after the title is set. */
    public static void styleToolbar(Activity activity, int toolbarId) {
        ViewGroup toolbar = activity.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTypeface(FontUtils.get(activity, true));
            }
        }
    }

    /** Shows the view and fades it in; the listener hears the animation. */
    public static void animateIn(View view, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f, 200, listener);
    }

    /** Shows the view and fades it in over the given time (ms). */
    public static void fadeIn(View view, int durationMillis) {
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f, durationMillis, null);
    }

    /** Fades the view out; the caller hides it when the listener hears the end. */
    public static void animateOut(View view, Animation.AnimationListener listener) {
        fade(view, 1f, 0f, 200, listener);
    }

    private static void fade(View view, float from, float to, long durationMillis, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(durationMillis);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
