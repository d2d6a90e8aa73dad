package app.fonts;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Puts a font from the assets on a SearchView's text field (its query and its hint). It lives in
 * app.fonts, not in a top-level package "fonts": a class folder of that name would hide the
 * Robolectric runtime's own fonts/ resources.
 */
public class CustomTypefaceSpanLoader {

    private final Typeface typeface;

    public CustomTypefaceSpanLoader(AssetManager assets, String assetPath) {
        typeface = Typeface.createFromAsset(assets, assetPath);
    }

    public void apply(SearchView searchView) {
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView text = searchView.findViewById(id);
        if (text != null) text.setTypeface(typeface);
    }
}
