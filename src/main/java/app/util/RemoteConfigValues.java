/*
 * Typed getters over Firebase Remote Config keys. Each call asks the FirebaseRemoteConfig
 * singleton afresh, so it returns whatever values are active at that moment.
 */
package app.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class RemoteConfigValues {
    public static final RemoteConfigValues INSTANCE = new RemoteConfigValues();

    private RemoteConfigValues() {}

    public final boolean isFrontCameraFirst() {
        return FirebaseRemoteConfig.getInstance().getBoolean("enable_front_camera_first");
    }

    public final boolean isMusicEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("music_enabled");
    }

    public final String getVideoFrameRate() {
        return FirebaseRemoteConfig.getInstance().getString("video_frame_rate");
    }

    public final int getEffectStartIndex() {
        // The long is cast to int, which keeps only its low 32 bits for values outside the int
        // range.
        return (int)FirebaseRemoteConfig.getInstance().getLong("effect_start_index");
    }

    public final String getMusicCountryCatList() {
        return FirebaseRemoteConfig.getInstance().getString("music_country_cat_list");
    }

    public final String getMusicCatList() {
        return FirebaseRemoteConfig.getInstance().getString("music_cat_list");
    }
}
