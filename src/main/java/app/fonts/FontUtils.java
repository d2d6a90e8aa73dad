package app.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's font (assets/fonts/OpenSans-*.ttf) for text views.
 */
public final class FontUtils {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private FontUtils() {
    }

    /** Sets the regular font, or the bold one where the XML says android:textStyle="bold". */
    public static void apply(TextView view, Context context, AttributeSet attrs) {
        int style = attrs == null ? Typeface.NORMAL : attrs.getAttributeIntValue(ANDROID_NS, "textStyle", Typeface.NORMAL);
        view.setTypeface(get(context, (style & Typeface.BOLD) != 0));
    }

    public static Typeface get(Context context, boolean bold) {
        return Typeface.createFromAsset(context.getAssets(), bold ? "fonts/OpenSans-Bold.ttf" : "fonts/OpenSans-Regular.ttf");
    }
}
