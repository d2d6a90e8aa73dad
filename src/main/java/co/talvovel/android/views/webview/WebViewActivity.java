/*
 * Shows one web address in a WebView under a toolbar, both taken from the launching intent's
 * "toolbar_title" and "web_url" extras. onCreate sets the layout, then the toolbar, then the web
 * view. The inner client shows and hides the shared progress bar as each page starts and finishes
 * loading, and the toolbar's home arrow closes the activity.
 */
package co.talvovel.android.views.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;


import co.talvovel.android.R;

import androidx.appcompat.app.AppCompatActivity;

import app.util.GeneralUtils;
import app.util.ToolbarUtils;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Assigned in setupWebView before the client is attached and the load begins, so
     * ProgressWebViewClient's callbacks find it set.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String toolbarTitle = getIntent().getStringExtra("toolbar_title");
        String webUrl = getIntent().getStringExtra("web_url");

        // Falls back to the app name when GeneralUtils.isNotEmpty rejects the title extra, so the
        // toolbar never shows an empty title.
        setupToolbar(GeneralUtils.isNotEmpty(toolbarTitle) ? toolbarTitle : getString(R.string.app_name));
        setupWebView(webUrl);
    }

    private void setupToolbar(String activityTitle) {
        // Installs the layout's toolbar as the action bar so that the getSupportActionBar calls
        // below configure that toolbar.
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_red);
            getSupportActionBar().setTitle(activityTitle);
        }
        ToolbarUtils.styleToolbar(this, R.id.toolbar);
    }

    private void setupWebView(String webUrl) {
        progressBar = findViewById(R.id.progress_bar);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new ProgressWebViewClient());
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
        // network only when nothing is cached, so a page seen before may show older content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.loadUrl(webUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // android.R.id.home is the back arrow enabled in setupToolbar; finishing returns to
            // whatever screen started this one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }
}
