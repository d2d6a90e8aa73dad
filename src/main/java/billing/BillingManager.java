/*
 * Tracks whether the user holds a premium product and offers purchase actions for three premium
 * products. On construction it restores the cached flag from preferences and requests product
 * details; the query callbacks store each matching product and report it to the listener. Purchase
 * updates from the wrapper recompute the flag, which is saved, used to switch ads and reported.
 * Each purchase method does nothing until its product details have arrived.
 */
package billing;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import store.BillingClientWrapper;
import store.SkuList;

import app.ads.AdManager;

import prefs.Preferences;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class BillingManager implements BillingClientWrapper.PurchaseListener {
    private final BillingClientWrapper billingClient;
    private final SharedPreferences prefs;
    private final BillingListener listener;
    /**
     * Cached premium status, loaded from preferences at construction and replaced on every
     * purchase update.
     */
    private boolean premium;
    /**
     * Each product field stays null until its details query returns that product, and the
     * subscribe methods check for that.
     */
    private SkuDetails halfYearlySku;
    private SkuDetails premiumSku;
    private SkuDetails noExpirySku;

    public BillingManager(Activity activity, SharedPreferences prefs, BillingListener listener) {
        this.prefs = prefs;
        this.listener = listener;
        // Reading the stored flag here lets isPremium answer before any purchase update arrives.
        this.premium = Preferences.from(prefs).getBoolean("premium_sub");
        this.billingClient = new BillingClientWrapper(activity, this);
        // Details queries start at construction; a later call to queryProducts repeats both
        // queries and reassigns the product fields.
        queryProducts();
    }

    /**
     * Handles the one-time product query: on response code 0 with a non-null list, it keeps the
     * no-expiry product and tells the listener. Other products, other codes and a null list are
     * ignored. If the list held the product twice, the last copy is kept and the listener is
     * called for both.
     */
    private static final void handleInAppDetails(BillingManager manager, BillingResult response, List<SkuDetails> list) {
        if (response.getResponseCode() == 0 && list != null) {
            for (SkuDetails skuDetails : list) {
                if ("sm_premium_noexpiry".equals(skuDetails.getSku())) {
                    manager.noExpirySku = skuDetails;
                    BillingListener it = manager.listener;
                    if (it != null) {
                        it.onNoExpiryDetails(skuDetails);
                    }
                }
            }
        }
    }

    /**
     * Applies the same filter to the subscription query, sorting the two subscription products
     * into their own fields.
     */
    private static final void handleSubsDetails(BillingManager manager, BillingResult response, List<SkuDetails> list) {
        if (response.getResponseCode() == 0 && list != null) {
            for (SkuDetails skuDetails : list) {
                if ("sm_premium".equals(skuDetails.getSku())) {
                    manager.premiumSku = skuDetails;
                    BillingListener it = manager.listener;
                    if (it != null) {
                        it.onPremiumDetails(skuDetails);
                    }
                } else if ("sm_premium_half_yearly".equals(skuDetails.getSku())) {
                    manager.halfYearlySku = skuDetails;
                    BillingListener it2 = manager.listener;
                    if (it2 != null) {
                        it2.onHalfYearlyDetails(skuDetails);
                    }
                }
            }
        }
    }

    /**
     * Each call overwrites the cached flag and the stored preference, turns ads off when premium
     * and on otherwise, then notifies the listener with the product that granted it.
     */
    private final void savePremium(boolean premium, String sku) {
        this.premium = premium;
        Preferences.from(this.prefs).putBoolean("premium_sub", this.premium);
        AdManager.setAdsEnabled(!this.premium);
        BillingListener it = this.listener;
        if (it != null) {
            it.onPremiumChanged(this.premium, sku);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only reports the loss; no reconnect is attempted here.
        BillingListener it = this.listener;
        if (it != null) {
            it.onBillingUnavailable();
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> list) {
        boolean found = false;
        if (list != null) {
            // Empty unless a completed purchase's first SKU is one of the premium products
            String str = "";
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                ArrayList<String> skus = purchase.getSkus();
                // Only the first product of each purchase is checked, so a purchase that lists
                // another product before a premium one does not count.
                String s = CollectionsKt.firstOrNull(skus);
                if (s == null) {
                    continue;
                }
                if (s.equals("sm_premium_noexpiry") || s.equals("sm_premium_half_yearly") || s.equals("sm_premium")) {
                    found = true;
                    str = s;
                    // Stops at the first match: with a purchased half-yearly product followed by a
                    // purchased premium subscription, the half-yearly product is reported.
                    break;
                }
            }
            // With no match this still saves false with an empty product, so any update without a
            // completed premium purchase clears premium.
            savePremium(found, str);
            return;
        }
        // A null list also clears premium, but reports a null product instead of an empty one.
        savePremium(false, null);
    }

    public final void connect() {
        this.billingClient.connect();
    }

    public final void disconnect() {
        this.billingClient.disconnect();
    }

    public final void subscribeHalfYearly() {
        // Does nothing if the half-yearly details have not been received yet.
        SkuDetails skuDetails = this.halfYearlySku;
        if (skuDetails != null) {
            this.billingClient.launchPurchase(skuDetails);
        }
    }

    public final void subscribePremium() {
        SkuDetails skuDetails = this.premiumSku;
        if (skuDetails != null) {
            this.billingClient.launchPurchase(skuDetails);
        }
    }

    public final void subscribeNoExpiry() {
        SkuDetails skuDetails = this.noExpirySku;
        if (skuDetails != null) {
            this.billingClient.launchPurchase(skuDetails);
        }
    }

    public final boolean isPremium() {
        return this.premium;
    }

    public final void queryProducts() {
        // The two queries run independently, and each callback fills only its own fields, so their
        // completion order does not matter.
        this.billingClient.querySkuDetails("inapp", SkuList.forType("inapp"), (response, list) -> handleInAppDetails(this, response, list));
        this.billingClient.querySkuDetails("subs", SkuList.forType("subs"), (response, list) -> handleSubsDetails(this, response, list));
    }
}
