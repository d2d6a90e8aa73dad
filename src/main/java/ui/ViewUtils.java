package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Kotlin's default-argument form of showToast(context, resId, duration): mask bit 2 leaves the
     * duration at Toast.LENGTH_SHORT. The marker is not read.
     */
    public static void showToast(Context context, int resId, int duration, int mask, Object marker) {
        if ((mask & 2) != 0) {
            duration = Toast.LENGTH_SHORT;
        }
        Toast.makeText(context, resId, duration).show();
    }

    /** The app's look for a heading: the text view's text in bold. */
    public static void applyStyle(View textView) {
        ((TextView) textView).setTypeface(Typeface.DEFAULT_BOLD);
    }
}
