/*
 * Stand-in for the Google Mobile Ads Consent SDK (com.google.android.ads.consent:consent-library is
 * not served here). Only the members the app calls. There is no consent server: the location is
 * what the debug geography says (unknown while it is disabled), the chosen status is kept in
 * shared preferences, and the form is a plain dialog with the options it was built with.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
