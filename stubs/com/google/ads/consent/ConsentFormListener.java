/*
 * Stand-in for the Google Mobile Ads Consent SDK (com.google.android.ads.consent:consent-library is
 * not served here). Only the members the app calls. There is no consent server: the location is
 * what the debug geography says (unknown while it is disabled), the chosen status is kept in
 * shared preferences, and the form is a plain dialog with the options it was built with.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
