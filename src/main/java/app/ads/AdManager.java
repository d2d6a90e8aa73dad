/*
 * Serves banner, interstitial and rewarded ads through the Google Mobile Ads SDK from one set of
 * static flags. init reads the interstitial frequency and the premium_sub preference, then starts
 * the SDK. loadInterstitial keeps at most one preloaded interstitial in a shared field;
 * nextInterstitial hands it out, and the SDK's full-screen callback clears it. Every load builds
 * its request with buildAdRequest and picks its id through adUnitId, so enableProductionAds and
 * setPersonalized affect only requests made after they run.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.util.RemoteConfigManager;
import app.media.Logger;
import prefs.Preferences;

import java.util.Arrays;


public class AdManager {
    public enum AdUnit {
        SHARE_BOTTOM_LARGE_BANNER, SHARE_BOTTOM_SMALL_BANNER, VIDEO_PREVIEW_INTERSTITIAL, GALLERY_BOTTOM_SMART_BANNER, REMOVE_WATERMARK_REWARDED_VIDEO
    }

    /**
     * Chooses between the two id tables in adUnitId; it is false until enableProductionAds, and no
     * method here sets it back.
     */
    private static boolean productionAds;
    private static boolean personalizedAds = true;
    private static boolean adsEnabled = true;
    private static InterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures; loadInterstitial stops requesting at 5, and a
     * successful load, a dismissal or a failed show resets it to 0.
     */
    private static int failedLoads = 0;
    /**
     * Counts nextInterstitial calls made while ads are enabled; it is never reset, so the skip
     * pattern carries on across init calls.
     */
    private static int impressionCount = 0;
    private static int frequency = 1;

    public interface RewardListener {
        void onRewardReady(RewardedAd reward);
        void onRewardFailed();
    }

    /**
     * Resets the failure count and reloads the frequency, then enables ads unless the premium_sub
     * preference is true, which overrides any earlier setAdsEnabled call. Loads made before this
     * use frequency 1.
     */
    public static void init(final Context context, SharedPreferences prefs) {
        failedLoads = 0;
        frequency = RemoteConfigManager.getInterstitialFrequency();

        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(Arrays.asList("F0D275FF9F4161EA502BA34D91DE6906", "1D0BEBD06BF8BEEE04AACF84E08C736D"))
                .build());
        // Initialization runs asynchronously, and its callback only logs the status.
        MobileAds.initialize(context, initializationStatus -> logInit(initializationStatus));
        adsEnabled = !Preferences.from(prefs).getBoolean("premium_sub");
    }

    private static void logInit(InitializationStatus initializationStatus) {
        Logger.log("Admob", "Initialized Admob = " + initializationStatus.toString());
    }

    private static AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        // Sends npa=1 in the AdMob extras once ConsentManager has turned personalization off;
        // otherwise the extras bundle goes out empty.
        if (!personalizedAds) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    private static String adUnitId(AdUnit adUnit) {
        // Outside production, the interstitial and rewarded units each get their own fixed id, and
        // every banner unit shares a third.
        if (!productionAds) {
            if (adUnit == AdUnit.VIDEO_PREVIEW_INTERSTITIAL) {
                return "ca-app-pub-3940256099942544/1033173712";
            } else if (adUnit == AdUnit.REMOVE_WATERMARK_REWARDED_VIDEO) {
                return "ca-app-pub-3940256099942544/5224354917";
            }
            return "ca-app-pub-3940256099942544/6300978111";
        }
        switch (adUnit) {
            case SHARE_BOTTOM_LARGE_BANNER:
                return "YOUR_SHARE_BOTTOM_LARGE_BANNER_AD_UNIT_ID";
            case GALLERY_BOTTOM_SMART_BANNER:
                return "YOUR_BANNER_AD_UNIT_ID";
            case SHARE_BOTTOM_SMALL_BANNER:
                return "YOUR_SHARE_BOTTOM_SMALL_BANNER_AD_UNIT_ID";
            case VIDEO_PREVIEW_INTERSTITIAL:
                return "YOUR_INTERSTITIAL_AD_UNIT_ID";
            case REMOVE_WATERMARK_REWARDED_VIDEO:
                return "YOUR_REWARDED_AD_UNIT_ID";
            default:
                return "YOUR_BANNER_AD_UNIT_ID";
        }
    }

    public static InterstitialAd nextInterstitial() {
        if (!adsEnabled) {
            return null;
        }

        // every frequency-th request is skipped
        impressionCount++;
        // With frequency 3, calls 1 and 2 return the cached ad and call 3 returns null; with the
        // default of 1, every call returns null. The cached ad itself is null when none has loaded
        // yet.
        if (impressionCount % frequency == 0) {
            return null;
        }
        return interstitialAd;
    }

    public static void enableProductionAds() {
        productionAds = true;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * A null view is ignored; with ads disabled the view is hidden and destroyed instead of being
     * left empty.
     */
    public static void loadBanner(AdView adView) {
        if(adView == null) {
            return;
        }
        if (!adsEnabled) {
            adView.setVisibility(View.GONE);
            adView.destroy();
            return;
        }
        AdRequest adRequest = buildAdRequest();
        adView.loadAd(adRequest);
    }

    public static void loadInterstitial(final Context context) {
        if (!adsEnabled) {
            return;
        }

        // retries after a failed load, up to 5 failures in a row
        if (interstitialAd == null && failedLoads < 5) {
            // Loads only when no ad is cached, so calls made while an ad is ready do nothing.
            InterstitialAd.load(context, adUnitId(AdUnit.VIDEO_PREVIEW_INTERSTITIAL), buildAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    interstitialAd = null;
                    // Retries straight from the failure callback, and the failedLoads check in
                    // that new call is what ends the chain.
                    loadInterstitial(context);
                    failedLoads++;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    super.onAdLoaded(ad);
                    interstitialAd = ad;
                    failedLoads = 0;
                    // Clearing the field after a dismissal or a failed show lets the next
                    // loadInterstitial call fetch a fresh ad; nothing here reloads on its own.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            interstitialAd = null;
                            failedLoads = 0;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            interstitialAd = null;
                            failedLoads = 0;
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads a new rewarded ad on every call and passes it to the listener without showing it, so
     * the caller must show it. With ads disabled, the listener gets no callback at all.
     */
    public static void showRewardedVideo(final Context context, final RewardListener listener) {
        if (!adsEnabled) {
            return;
        }

        RewardedAd.load(context, adUnitId(AdUnit.REMOVE_WATERMARK_REWARDED_VIDEO), buildAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if(listener != null) {
                    listener.onRewardFailed();
                }
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);

                if(listener != null) {
                    listener.onRewardReady(rewardedAd);
                }
            }
        });
    }

    /**
     * Called from ConsentManager after a consent decision; only requests built afterward pick up
     * the new value.
     */
    static void setPersonalized(boolean personalized) {
        AdManager.personalizedAds = personalized;
    }

    public static void setAdsEnabled(boolean adsEnabled) {
        AdManager.adsEnabled = adsEnabled;
    }
}
