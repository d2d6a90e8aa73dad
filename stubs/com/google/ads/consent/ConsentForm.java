/*
 * Stand-in for the Google Mobile Ads Consent SDK (com.google.android.ads.consent:consent-library is
 * not served here). Only the members the app calls. There is no consent server: the location is
 * what the debug geography says (unknown while it is disabled), the chosen status is kept in
 * shared preferences, and the form is a plain dialog with the options it was built with.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the options as a plain list dialog that cannot be cancelled, and saves the picked option's
 * status. The SDK's form is a web page fetched from Google's servers, while here load() never
 * fails.
 */
public class ConsentForm {

    private static final String PERSONALIZED = "Personalised ads";
    private static final String NON_PERSONALIZED = "Non-personalised ads";
    private static final String AD_FREE = "Ad-free version";

    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> options;
    private boolean loaded;
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener != null ? builder.listener : new ConsentFormListener() { };
        this.options = builder.options;
    }

    public void load() {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (!loaded) {
            listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("Can we keep using your data to tailor ads for you?")
                .setCancelable(false)
                .setItems(options.toArray(new String[0]), (d, which) -> close(options.get(which)))
                .show();
        listener.onConsentFormOpened();
    }

    private void close(String option) {
        ConsentStatus status = PERSONALIZED.equals(option) ? ConsentStatus.PERSONALIZED
                : NON_PERSONALIZED.equals(option) ? ConsentStatus.NON_PERSONALIZED : ConsentStatus.UNKNOWN;
        ConsentInformation.getInstance(context).setConsentStatus(status);
        listener.onConsentFormClosed(status, AD_FREE.equals(option));
    }

    public static class Builder {
        private final Context context;
        private final List<String> options = new ArrayList<>();
        private ConsentFormListener listener;

        /**
         * The privacy policy URL is ignored here, whereas the SDK's form links to it.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(NON_PERSONALIZED);
            return this;
        }

        public Builder withAdFreeOption() {
            options.add(AD_FREE);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
