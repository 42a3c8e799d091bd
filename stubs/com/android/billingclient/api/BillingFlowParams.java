// Stand-in for Play Billing's purchase flow parameters.
package com.android.billingclient.api;

public class BillingFlowParams {
    /** newBuilder */
    public static Builder e() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Ignores the product, unlike Play.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        /** build */
        public BillingFlowParams a() {
            return new BillingFlowParams();
        }
    }
}
