/*
 * Checks that the custom text view loads its typeface from the app's font assets, switching to the
 * bold file when the XML textStyle attribute is bold.
 */
package co.talvovel.android.views.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    private static String font(CustomTextView view) {
        // Robolectric's typeface shadow keeps the asset path the font was loaded from, which is
        // what the assertions compare.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void takesTheAppFontBoldWhereAsked() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals("fonts/OpenSans-Regular.ttf", font(new CustomTextView(activity, Robolectric.buildAttributeSet().build())));
        assertEquals("fonts/OpenSans-Bold.ttf", font(new CustomTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build())));
    }
}
