/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing): the Play billing
 * service cannot run here. Only the members the app calls. The store lists the products of
 * products.json beside this file and answers every purchase unpaid (a pending purchase).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
