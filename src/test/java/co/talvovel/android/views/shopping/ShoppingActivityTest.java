/*
 * Tests the shop screen against the billing client the tests run with. It covers the product
 * listing and its labels, a purchase attempt, and a store that is unavailable because the
 * billing.available system property is set to false. It also covers premium status, driven by
 * feeding Purchase objects straight into the activity's BillingManager. Premium state is read back
 * from the premium_sub flag in user_info and from the result code the screen finishes with.
 */
package co.talvovel.android.views.shopping;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import billing.BillingManager;
import co.talvovel.android.R;

@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest {

    /**
     * System properties outlive each Robolectric test, so a false flag left by one test would make
     * later tests open against an unavailable store.
     */
    @After
    public void storeBack() {
        System.clearProperty("billing.available");
    }

    private static String text(View holder, int id) {
        return ((TextView) holder.findViewById(id)).getText().toString();
    }

    /**
     * Builds a Purchase from its JSON form holding only the product id list and the purchase
     * state; the signature is left empty.
     */
    private static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseState\":" + state + "}", "");
    }

    @Test
    public void listsTheThreeProductsAndAPurchaseLeavesTheUserUnpaid() {
        ShoppingActivity activity = Robolectric.setupActivity(ShoppingActivity.class);
        shadowOf(getMainLooper()).idle();

        View monthly = activity.findViewById(R.id.sku_holder);
        View halfYearly = activity.findViewById(R.id.sku_holder_2);
        View noExpiry = activity.findViewById(R.id.sku_holder_no_expiry);
        for (View holder : Arrays.asList(monthly, halfYearly, noExpiry)) {
            assertEquals(View.VISIBLE, holder.getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(activity.getString(R.string.subscription_one_month), text(monthly, R.id.sku_period));
        assertEquals(activity.getString(R.string.subscription_6_month), text(halfYearly, R.id.sku_period));
        assertEquals(activity.getString(R.string.one_time), text(noExpiry, R.id.sku_period));
        assertEquals(activity.getString(R.string.label_purchase), text(noExpiry, R.id.sku_state_button));

        monthly.findViewById(R.id.sku_state_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The default here is true, so this passes only if the click stored a false value, not
        // merely if it stored nothing.
        assertFalse(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("premium_sub", true));
        // The button keeps its subscribe label, so the attempt did not mark the product as owned.
        assertEquals(activity.getString(R.string.label_subscribe), text(monthly, R.id.sku_state_button));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        // Leaving through the home menu item without becoming premium finishes with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void billingUnavailableShowsRetryThatReconnects() {
        System.setProperty("billing.available", "false");
        ActivityController<ShoppingActivity> controller = Robolectric.buildActivity(ShoppingActivity.class).setup();
        ShoppingActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sku_holder).getVisibility());

        // Clearing the property before Retry lets the reconnect succeed, which swaps the error
        // layout back for the product holders.
        System.clearProperty("billing.available");
        activity.findViewById(R.id.retry_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sku_holder).getVisibility());
        controller.destroy();
    }

    @Test
    public void onlyAPurchasedPremiumProductMakesThePremiumUser() throws Exception {
        ShoppingActivity shop = Robolectric.setupActivity(ShoppingActivity.class);
        shadowOf(getMainLooper()).idle();
        // The manager is private, so it is read by reflection to call onPurchasesUpdated directly,
        // bypassing the store's purchase flow.
        Field field = ShoppingActivity.class.getDeclaredField("shoppingManager");
        field.setAccessible(true);
        BillingManager manager = (BillingManager) field.get(shop);

        // Neither a pending purchase of a premium product nor a completed purchase of an unknown
        // product id may make the user premium.
        manager.onPurchasesUpdated(Collections.singletonList(purchase("sm_premium_noexpiry", Purchase.PurchaseState.PENDING)));
        assertFalse(manager.isPremium());
        manager.onPurchasesUpdated(Collections.singletonList(purchase("other", Purchase.PurchaseState.PURCHASED)));
        assertFalse(manager.isPremium());
        manager.onPurchasesUpdated(Collections.singletonList(purchase("sm_premium_half_yearly", Purchase.PurchaseState.PURCHASED)));
        // The default here is false, so the flag must have been written as true. The owned label
        // appears on the half-yearly holder, and the monthly holder's button is hidden.
        assertTrue(shop.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("premium_sub", false));
        assertEquals(shop.getString(R.string.label_owned), text(shop.findViewById(R.id.sku_holder_2), R.id.sku_state_button));
        assertEquals(View.GONE, shop.findViewById(R.id.sku_holder).findViewById(R.id.sku_state_button).getVisibility());

        shop.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // After a premium purchase, the same home exit reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
    }
}
