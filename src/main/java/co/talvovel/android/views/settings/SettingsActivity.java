/*
 * Settings screen that routes twelve list entries to one click handler, which shares the app,
 * opens a store page, sends an email, opens a social page, shows a document in the in-app web
 * view, or starts the ad consent flow. Most entries log an analytics event first; the consent
 * entry does not. onCreate inflates the layout and then sets up the toolbar and the views in that
 * order, since both look up views that exist only after setContentView. The consent entry is
 * hidden for subscribers and outside the EEA, and an ad-free consent choice leads on to the
 * shopping screen.
 */
package co.talvovel.android.views.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.talvovel.android.R;
import co.talvovel.android.views.shopping.ShoppingActivity;
import co.talvovel.android.views.webview.WebViewActivity;

import app.ads.ConsentManager;
import app.util.GeneralUtils;
import app.util.ToolbarUtils;

import prefs.Preferences;

import base.BaseActivity;

/**
 * The activity itself is the click listener for every entry, so onClick tells them apart by view
 * id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Looks up each entry by id and registers this activity as its listener; an id missing from
     * activity_settings would give null and fail at setOnClickListener, so this must run after
     * setContentView.
     */
    private void setupViews() {
        TextView inviteFriendButton = this.findViewById(R.id.invite_friend_btn);
        TextView rateUsButton = this.findViewById(R.id.rate_us_btn);
        LinearLayout followUsButton = this.findViewById(R.id.follow_us_btn);
        LinearLayout likeUsButton = this.findViewById(R.id.like_us_btn);
        TextView helpTranslationButton = this.findViewById(R.id.help_in_translation_btn);
        TextView sendFeedbackButton = this.findViewById(R.id.send_feedback_btn);
        LinearLayout aboutUsButton = this.findViewById(R.id.about_us_btn);
        TextView privacyPolicyButton = this.findViewById(R.id.privacy_policy_btn);
        TextView gdprConsentButton = this.findViewById(R.id.gdpr_consent_btn);
        TextView licenseAndCreditButton = this.findViewById(R.id.license_and_credit_btn);
        TextView termsOfUseButton = this.findViewById(R.id.terms_of_use_btn);
        TextView faqButton = this.findViewById(R.id.faq_btn);
        TextView versionNameText = this.findViewById(R.id.settings_version_name);

        // The version shown is a literal in this code, not read at run time, so it has to be
        // changed here whenever the version changes.
        versionNameText.setText(String.format(this.getString(R.string.settings_label_about_version), "2.9.1"));

        inviteFriendButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);
        followUsButton.setOnClickListener(this);
        likeUsButton.setOnClickListener(this);
        helpTranslationButton.setOnClickListener(this);
        sendFeedbackButton.setOnClickListener(this);
        aboutUsButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        gdprConsentButton.setOnClickListener(this);
        licenseAndCreditButton.setOnClickListener(this);
        termsOfUseButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);

        // The consent option is only offered to non-premium users inside the EU
        if (Preferences.getInstance(preferences).getBoolean("premium_sub") || !ConsentManager.isLocationInEea(this)) {
            // GONE rather than INVISIBLE, so the hidden entry takes no space in the list.
            gdprConsentButton.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the boolean extra arg_add_free_consent set to true; what the shop does with it is
     * decided by ShoppingActivity.
     */
    private void openShoppingActivity() {
        Intent intent = new Intent(this, ShoppingActivity.class);
        intent.putExtra("arg_add_free_consent", true);
        startActivity(intent);
    }

    /**
     * Tries the store app first through the market: scheme; if no installed activity can handle
     * that URI, startActivity throws ActivityNotFoundException and the catch opens the http link
     * in a browser instead. The referrer value is percent-encoded so its inner = and & stay inside
     * one query parameter.
     */
    private void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=co.talvovel.android&referrer=utm_source%3Dinappshare%26utm_medium%3Dsocial"));
            startActivity(rateIntent);

        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://link.example/app"));
            startActivity(rateIntent);
        }
    }

    /**
     * The extra keys toolbar_title and web_url must match the keys WebViewActivity reads.
     */
    private void openWebPage(String toolbarTitle, String webLink) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra("toolbar_title", toolbarTitle);
        webViewIntent.putExtra("web_url", webLink);
        startActivity(webViewIntent);
    }

    /**
     * Each tap builds a new ConsentManager. The listener is set before loadConsentForm is called,
     * and the form is only shown from onFormLoaded, so loading at the end is what starts the
     * chain.
     */
    private void showConsentDialog() {
        ConsentManager consentManager = new ConsentManager(this);
        consentManager.setListener(new ConsentManager.ConsentListener() {
            @Override
            public void onFormLoaded() {
                consentManager.showConsentForm();
            }

            @Override
            public void onConsentChosen(boolean userPrefersAdFree) {
                // An ad-free choice also opens the shop, and the toast below appears for either
                // choice.
                if (userPrefersAdFree) {
                    openShoppingActivity();
                }

                Toast.makeText(SettingsActivity.this, R.string.label_consent_given, Toast.LENGTH_SHORT).show();
            }

            // Skipping leaves the screen as it was: no toast and no navigation.
            @Override
            public void onConsentSkipped() {

            }
        });
        consentManager.loadConsentForm();
    }

    /**
     * Installs the layout toolbar as the action bar with a back arrow; the null check covers a
     * theme that gives no action bar, and ToolbarUtils styling runs after the title is set.
     */
    private void setupToolbar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_red);
            this.getSupportActionBar().setTitle(getText(R.string.settings_toolbar_title));
        }
        ToolbarUtils.styleToolbar(this, R.id.toolbar);
    }

    /**
     * Builds a plain-text ACTION_SEND from the localized share message, a newline and the app
     * link, and lets the user pick the target app.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.settings_msg_share_app) +
                "\n" + "http://link.example/app");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Ids are compared in an if-else chain; the consent entry is the only one that logs no
     * analytics event.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.invite_friend_btn) {
            analytics.logEvent("btn_invite_friends");
            shareApp();

        } else if (view.getId() == R.id.rate_us_btn) {
            analytics.logEvent("btn_rate_us");
            rateApp();

        } else if (view.getId() == R.id.follow_us_btn) {
            analytics.logEvent("btn_follow_us");
            GeneralUtils.openInstagram(this);

        } else if (view.getId() == R.id.like_us_btn) {
            analytics.logEvent("btn_like_us");
            GeneralUtils.openFacebook(this);

        } else if (view.getId() == R.id.help_in_translation_btn) {
            analytics.logEvent("btn_help_translate");
            GeneralUtils.sendTranslationEmail(this);

        } else if (view.getId() == R.id.send_feedback_btn) {
            analytics.logEvent("btn_send_feedback");
            GeneralUtils.sendFeedbackEmail(this);

        } else if (view.getId() == R.id.about_us_btn) {
            analytics.logEvent("btn_about");

        } else if (view.getId() == R.id.privacy_policy_btn) {
            analytics.logEvent("btn_privacy");
            // Each document entry passes its localized label as the web view's toolbar title
            // together with its fixed URL.
            openWebPage(getString(R.string.settings_label_privacy_policy), "https://docs.example/privacy-policy");

        } else if (view.getId() == R.id.license_and_credit_btn) {
            analytics.logEvent("btn_license");
            openWebPage(getString(R.string.settings_label_license_and_credits), "https://docs.example/license-and-credits");

        } else if (view.getId() == R.id.terms_of_use_btn) {
            analytics.logEvent("btn_terms");
            openWebPage(getString(R.string.settings_label_terms_and_conditions), "https://docs.example/terms-of-use");

        } else if (view.getId() == R.id.faq_btn) {
            analytics.logEvent("btn_faq");
            openWebPage(getString(R.string.settings_label_faq), "https://docs.example/faq");

        } else if (view.getId() == R.id.gdpr_consent_btn) {
            showConsentDialog();
        }
    }

    /**
     * setContentView must come before setupToolbar and setupViews, which both call findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        this.setupToolbar();
        this.setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen; any
        // other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
