/*
 * Wraps Firebase Remote Config as a singleton. setupRemoteConfig applies the minimum fetch
 * interval, loads defaults from XML and starts a fetch. A successful fetch is then activated, and
 * failures are logged. The static getters read the shared Firebase instance directly, so each
 * returns the active fetched value, else the XML default, else Firebase's static default.
 */
package app.util;

import app.media.Logger;
import co.talvovel.android.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.android.gms.tasks.Task;

public final class RemoteConfigManager {
    public static final RemoteConfigManager INSTANCE = new RemoteConfigManager();
    /**
     * Measured in seconds. With 3600, a fetch requested within an hour of the last one is served
     * from the cached values.
     */
    private static long minFetchInterval = 3600;

    private RemoteConfigManager() {
    }

    // fetches the remote values and activates them once the fetch succeeded
    private final void fetchRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        if (remoteConfig == null) {
            return;
        }
        // The fetch starts without waiting for the settings and defaults tasks started in
        // setupRemoteConfig.
        remoteConfig.fetch(minFetchInterval).addOnCompleteListener(task -> onFetchComplete(remoteConfig, task)).addOnFailureListener(e -> onFetchFailed(e));
    }

    private static final void onFetchComplete(FirebaseRemoteConfig remoteConfig, Task task) {
        // Only the isSuccessful() branch logs success. Failures reach onFetchFailed through the listener
        // added in fetchRemoteConfig.
        if (task.isSuccessful()) {
            // Fetched values take effect only after activate. Until then, the getters return
            // defaults or the values from the previous activation.
            remoteConfig.activate();
            Logger.info("FirebaseRemote", "-------------- REMOTE CONFIG FETCH DONE!");
        }
    }

    private static final void onFetchFailed(Exception e) {
        Logger.error("FirebaseRemote", e.getLocalizedMessage());
    }

    public static final int getInterstitialFrequency() {
        // Example: 0, a negative number, or a missing key, which Firebase reads as 0, gives 1, and
        // 3 gives 3. The long is cast to int.
        int frequency = (int) FirebaseRemoteConfig.getInstance().getLong("interstitial_frequency");
        return frequency <= 0 ? 1 : frequency;
    }

    public static final String getPromoBannerImageLink() {
        return FirebaseRemoteConfig.getInstance().getString("promo_banner_image_link");
    }

    public static final String getPromoBannerLink() {
        return FirebaseRemoteConfig.getInstance().getString("promo_banner_link");
    }

    public static final boolean isLoopEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("enable_loop");
    }

    public static final boolean isBannerPromoEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("enable_banner_promo");
    }

    public static final boolean isToonEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("enable_toon");
    }

    public static final void setupRemoteConfig() {
        // Settings and defaults are applied asynchronously. The getters may run before either
        // finishes, in which case they return Firebase's static defaults.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(minFetchInterval).build();
        remoteConfig.setConfigSettingsAsync(configSettings).addOnCompleteListener(it -> onSettingsDone(it));
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(it -> onDefaultsDone(it));
        INSTANCE.fetchRemoteConfig(remoteConfig);
    }

    private static final void onSettingsDone(Task it) {
        Logger.info("FirebaseRemote", "---------- REMOTE CONFIG SETTINGS DONE!");
    }

    private static final void onDefaultsDone(Task it) {
        Logger.info("FirebaseRemote", "---------- REMOTE CONFIG DEFAULTS SETUP DONE!");
    }
}
