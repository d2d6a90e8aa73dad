/*
 * Callbacks from the billing owner to its caller: product details as each loads, premium status
 * changes and loss of the billing service.
 */
package billing;

import com.android.billingclient.api.SkuDetails;

public interface BillingListener {
    void onBillingUnavailable();

    void onNoExpiryDetails(SkuDetails skuDetails);

    void onHalfYearlyDetails(SkuDetails skuDetails);

    void onPremiumDetails(SkuDetails skuDetails);

    void onPremiumChanged(boolean premium, String sku);
}
