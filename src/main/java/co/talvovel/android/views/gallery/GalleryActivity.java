/*
 * Screen that shows a gallery fragment under a styled toolbar, with a banner ad at the bottom.
 * onCreate sets the layout first because the toolbar, the banner view and the fragment container
 * are all looked up by id inside it. It then configures the toolbar, loads the banner and attaches
 * the fragment. The toolbar's up arrow closes the screen, and it reports back to no other screen.
 */
package co.talvovel.android.views.gallery;

import android.os.Bundle;
import android.view.MenuItem;


import co.talvovel.android.R;

import app.ads.AdManager;
import app.gallery.GalleryFragment;
import app.gallery.GalleryListener;
import app.util.FragmentTransactions;
import app.util.ToolbarUtils;


import androidx.appcompat.app.AppCompatActivity;

public class GalleryActivity extends AppCompatActivity implements GalleryListener {

    /**
     * Loads the ad into the bottom banner.
     */
    private void loadBottomBanner() {
        AdManager.loadBanner(findViewById(R.id.gallery_screen_bottom_banner));
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_red);
            getSupportActionBar().setTitle(this.getText(R.string.gallery_toolbar_title));
        }
        // Runs even when the block above was skipped, so it does not depend on
        // getSupportActionBar() returning non-null.
        ToolbarUtils.styleToolbar(this, R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        setupToolbar();

        loadBottomBanner();

        GalleryFragment fragment =
                (GalleryFragment) getSupportFragmentManager().findFragmentById(
                        R.id.content_frame);
        // When the activity is recreated, for example after a rotation, the fragment manager
        // restores the earlier fragment into content_frame. A new one is added only when none is
        // found there, so recreation does not add another copy.
        if (fragment == null) {
            fragment = GalleryFragment.newInstance();
            FragmentTransactions.addToContainer(getSupportFragmentManager(), fragment,
                    R.id.content_frame);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up indicator arrives as android.R.id.home and simply finishes this
        // activity. Every other item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
