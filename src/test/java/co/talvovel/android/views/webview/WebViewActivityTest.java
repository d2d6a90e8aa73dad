/*
 * Robolectric tests of WebViewActivity: with a title and URL in its intent extras it shows the
 * title in the action bar, loads the URL and hides its progress bar when the page finishes; with
 * no extras the title is the app name.
 */
package co.talvovel.android.views.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.talvovel.android.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsThePageUnderItsTitle() {
        Intent intent = new Intent().putExtra("toolbar_title", "FAQ").putExtra("web_url", "https://docs.example/faq");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);

        assertEquals("FAQ", activity.getSupportActionBar().getTitle());
        assertEquals("https://docs.example/faq", shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView only records the URL, so the test invokes the activity's
        // WebViewClient itself to report the page as finished.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://docs.example/faq");
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void withoutExtrasShowsTheAppName() {
        WebViewActivity activity = Robolectric.setupActivity(WebViewActivity.class);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }
}
