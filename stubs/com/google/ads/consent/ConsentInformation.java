/*
 * Stand-in for the Google Mobile Ads Consent SDK (com.google.android.ads.consent:consent-library is
 * not served here). Only the members the app calls. There is no consent server: the location is
 * what the debug geography says (unknown while it is disabled), the chosen status is kept in
 * shared preferences, and the form is a plain dialog with the options it was built with.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static ConsentInformation instance;

    private final Context context;
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    /** Every device counts as a test device here: the debug geography always applies. */
    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    /** True in the EEA and while the location is unknown (no debug geography set). */
    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }

    /** Answers on the main thread with the kept status; without a debug geography there is no answer. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (debugGeography == DebugGeography.DEBUG_GEOGRAPHY_DISABLED) {
                listener.onFailedToUpdateConsentInfo("No consent server: the location is unknown");
            } else {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs().getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status) {
        prefs().edit().putString("consent_status", status.name()).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE);
    }
}
