/*
 * Runs the EU consent flow with the Google consent SDK and reports the outcome to a single
 * listener. requestConsentInfo fetches the stored status. In the EEA or an unknown location, an
 * UNKNOWN status starts loadConsentForm, and onFormLoaded tells the caller it can call
 * showConsentForm. A decided status, whether stored or picked in the form, becomes AdManager's
 * personalized flag; outside the EEA or on errors, the listener gets onConsentSkipped. Call
 * setListener before requestConsentInfo, because callbacks with no listener are dropped.
 */
package app.ads;

import android.content.Context;

import co.talvovel.android.R;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
    private Context context;
    private ConsentForm consentForm;
    private ConsentListener listener;

    public interface ConsentListener {
        void onFormLoaded();
        void onConsentChosen(boolean userPrefersAdFree);
        void onConsentSkipped();
    }

    public ConsentManager(Context context) {
        this.context = context;
    }

    /**
     * Also returns true when the SDK cannot tell the location, which matches the check in
     * requestConsentInfo.
     */
    public static boolean isLocationInEea(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void loadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Offers personalized, non-personalized and ad-free choices; this only fetches the form,
        // which stays hidden until showConsentForm.
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        if (listener != null) {
                            listener.onFormLoaded();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    // The listener hears the choice first. When the user picks ad-free, the
                    // personalized flag is left unchanged, so the caller has to handle that case.
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        if (listener != null) {
                            listener.onConsentChosen(userPrefersAdFree);
                        }
                        if (!userPrefersAdFree) {
                            // Any status other than NON_PERSONALIZED, UNKNOWN included, turns
                            // personalized ads on.
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                AdManager.setPersonalized(false);
                            } else {
                                AdManager.setPersonalized(true);
                            }
                        }
                    }

                    // A form that fails to load is treated like a failed lookup: the flow goes on.
                    @Override
                    public void onConsentFormError(String reason) {
                        if (listener != null) {
                            listener.onConsentSkipped();
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        consentForm.load();
    }

    public void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.addTestDevice("F0D275FF9F4161EA502BA34D91DE6906");
        // Forces the EEA debug geography for the listed test device, so requests from it take the
        // EEA branch below.
        consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        consentInformation.requestConsentInfoUpdate(new String[]{context.getString(R.string.admob_publisher_id)}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                boolean inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                if(inEea) {
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        loadConsentForm();
                    } else {
                        // A stored decision is reported as consent already chosen, with no ad-free
                        // preference.
                        if (listener != null) {
                            listener.onConsentChosen(false);
                        }
                        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            AdManager.setPersonalized(false);
                        } else {
                            AdManager.setPersonalized(true);
                        }
                    }
                } else {
                    if(listener != null) {
                        listener.onConsentSkipped();
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                if(listener != null) {
                    listener.onConsentSkipped();
                }
            }
        });
    }

    public void setListener(ConsentListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until loadConsentForm has built the form, and ignores repeat calls while the
     * form is open.
     */
    public void showConsentForm() {
        if(consentForm != null && !consentForm.isShowing()) {
            consentForm.show();
        }
    }

}
