/*
 * Drives the settings screen under Robolectric by clicking its rows and reading the intents each
 * click starts. The row checks click a view, drain the main looper and take the next started
 * intent. The consent checks answer the dialog that the consent row opens. They also set the two
 * conditions that hide that row: the premium_sub flag in the user_info preferences, and the
 * consent library's debug geography.
 */
package co.talvovel.android.views.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import co.talvovel.android.R;
import co.talvovel.android.views.shopping.ShoppingActivity;
import co.talvovel.android.views.webview.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Idling the main looper lets any work the click posted run before the intent is read. The
     * result is the oldest started intent not yet taken, or null if the click started nothing, so
     * each call consumes one intent.
     */
    private Intent click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirPages() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Version 2.9.1", ((TextView) activity.findViewById(R.id.settings_version_name)).getText().toString());

        // The privacy row must open the in-app web view and pass both its toolbar title and its
        // target page as extras.
        Intent page = click(activity, R.id.privacy_policy_btn);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.settings_label_privacy_policy), page.getStringExtra("toolbar_title"));
        assertEquals("https://docs.example/privacy-policy", page.getStringExtra("web_url"));

        // The other three rows are checked only by the shape of their intents: a store details URI
        // for this package, a send action and a mailto URI.
        assertTrue(click(activity, R.id.rate_us_btn).getData().toString().startsWith("market://details?id=co.talvovel.android"));
        assertEquals(Intent.ACTION_SEND, click(activity, R.id.invite_friend_btn).getAction());
        assertEquals("mailto:contact@mail.example", click(activity, R.id.send_feedback_btn).getData().toString());
    }

    @Test
    public void consentFormAdFreeChoiceOpensTheShop() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.gdpr_consent_btn).performClick();
        shadowOf(getMainLooper()).idle();

        // The consent row shows a list dialog with three choices. Index 2, the third, is the
        // ad-free choice: it opens the shop with arg_add_free_consent set and shows the
        // consent-given toast.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(form).getItems().length);
        shadowOf(form).clickOnItem(2);
        shadowOf(getMainLooper()).idle();

        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra("arg_add_free_consent", false));
        assertEquals(activity.getString(R.string.label_consent_given), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentRowHiddenForPremiumOrOutsideEea() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("premium_sub", true).commit();
        assertEquals(View.GONE, Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.gdpr_consent_btn).getVisibility());

        // The preferences are cleared first, so the second activity can be hidden only by the
        // non-EEA geography and not by the leftover premium flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        assertEquals(View.GONE, Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.gdpr_consent_btn).getVisibility());
    }
}
