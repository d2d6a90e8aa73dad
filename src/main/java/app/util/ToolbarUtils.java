package app.util;

import android.app.Activity;
import android.view.ViewGroup;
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
}
