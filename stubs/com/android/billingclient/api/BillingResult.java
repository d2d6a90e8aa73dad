/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing): the Play billing
 * service cannot run here. Only the members the app calls. The store lists the products of
 * products.json beside this file and answers every purchase unpaid (a pending purchase).
 */
package com.android.billingclient.api;

public final class BillingResult {

    private int responseCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static final class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
