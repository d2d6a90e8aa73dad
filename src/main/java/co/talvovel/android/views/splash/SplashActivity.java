/*
 * Entry screen that cleans the cache, sets up ads, then routes to home. With ads disabled it waits
 * 1250 ms and opens HomeActivity; with ads enabled it asks for consent through ConsentManager. A
 * user who prefers no ads is sent to ShoppingActivity for a result. RESULT_OK from there goes
 * home, and any other result asks for consent again, so the user can cycle between consent and
 * shopping until they accept ads, skip, or leave shopping as premium.
 */
package co.talvovel.android.views.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import app.ads.AdManager;
import app.ads.ConsentManager;

import app.media.Logger;

import app.util.FileUtils;
import app.util.GeneralUtils;
import app.util.ToolbarUtils;

import base.BaseActivity;

import co.talvovel.android.R;
import co.talvovel.android.views.home.HomeActivity;
import co.talvovel.android.views.shopping.ShoppingActivity;

import java.util.Date;

import prefs.Preferences;

public class SplashActivity extends BaseActivity {

    /**
     * Created along with the activity, so the delayed splash task is posted to the main thread.
     */
    private final Handler handler = new Handler();
    private ConsentManager consentManager;
    private Preferences cachePrefs;

    /**
     * Deletes cache files only when isExpired reports that the last clean time is past the given
     * limit. It then records the current time, so later launches inside that window skip the
     * clean.
     */
    private void cleanCacheIfNeeded() {
        if (GeneralUtils.isExpired(cachePrefs.getLastCacheClean(), 600000)) {
            FileUtils.deleteCacheFiles(this);
            cachePrefs.setLastCacheClean(new Date().getTime());

            Logger.debug("Splash", "Cache clean required...cleaning!");
        } else {

            Logger.debug("Splash", "Cache clean up not required!");
        }
    }

    private void onSplashDelayDone() {
        goNext();
    }

    private void startShoppingForResult() {
        Intent intent = new Intent(this, ShoppingActivity.class);
        intent.putExtra("arg_add_free_consent", true);
        startActivityForResult(intent, 98);
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void checkCacheAndAds() {
        cleanCacheIfNeeded();
        AdManager.init(this, preferences);
    }

    /**
     * Each call builds a new ConsentManager and listener. The form is shown only if the activity
     * is not finishing when the form loads.
     */
    private void requestConsent() {
        consentManager = new ConsentManager(this);
        consentManager.setListener(new ConsentManager.ConsentListener() {
            @Override
            public void onFormLoaded() {
                if (!isFinishing()) {
                    consentManager.showConsentForm();
                }
            }

            @Override
            public void onConsentSkipped() {
                goNext();
            }

            @Override
            public void onConsentChosen(boolean userPrefersAdFree) {
                if (!userPrefersAdFree)
                    goNext();
                else
                    startShoppingForResult();
            }
        });
        consentManager.requestConsentInfo();
    }

    private void fadeInLogo(ImageView logo) {
        ToolbarUtils.fadeIn(logo, 1000);
    }

    private void goNext() {
        openHome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 98 is the request code used by startShoppingForResult.
        if (requestCode == 98) {
            if (resultCode == Activity.RESULT_OK) {
                goNext();
            } else {
                requestConsent();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cachePrefs must be set before checkCacheAndAds, because cleanCacheIfNeeded reads it.
        // isAdsEnabled is checked only after AdManager.init has run.
        cachePrefs = Preferences.getInstance(preferences);
        setContentView(R.layout.activity_splash);
        checkCacheAndAds();
        fadeInLogo(findViewById(R.id.splash_logo));
        if (!AdManager.isAdsEnabled()) {
            handler.postDelayed(this::onSplashDelayDone, 1250);
        } else {
            requestConsent();
        }
    }
}
