/*
 * A text view that passes itself, its context and the layout attributes to FontUtils.apply right
 * after the base constructor has run.
 */
package co.talvovel.android.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.fonts.FontUtils;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.apply(this, context, attrs);
    }
}
