package app.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Every getter reads the Firebase Remote Config singleton on each call, so values change once a
 * newer config is activated; nothing is cached here.
 */
public final class RemoteConfigValues {
    public static final RemoteConfigValues INSTANCE = new RemoteConfigValues();

    private RemoteConfigValues() {}

    public final boolean isFrontCameraFirst() {
        return FirebaseRemoteConfig.getInstance().getBoolean("enable_front_camera_first");
    }

    public final boolean isMusicEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("music_enabled");
    }

    /**
     * The frame rate is kept as a string; parsing is up to the caller.
     */
    public final String getVideoFrameRate() {
        String value = FirebaseRemoteConfig.getInstance().getString("video_frame_rate");
        return value;
    }

    public final int getEffectStartIndex() {
        return (int)FirebaseRemoteConfig.getInstance().getLong("effect_start_index");
    }

    public final String getMusicCountryCatList() {
        String value = FirebaseRemoteConfig.getInstance().getString("music_country_cat_list");
        return value;
    }

    public final String getMusicCatList() {
        String value = FirebaseRemoteConfig.getInstance().getString("music_cat_list");
        return value;
    }
}
