package ui;

import android.content.Context;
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
}
