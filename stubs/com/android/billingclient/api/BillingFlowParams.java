/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing): the Play billing
 * service cannot run here. Only the members the app calls. The store lists the products of
 * products.json beside this file and answers every purchase unpaid (a pending purchase).
 */
package com.android.billingclient.api;

public final class BillingFlowParams {

    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
