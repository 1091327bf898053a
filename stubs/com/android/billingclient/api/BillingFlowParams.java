/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt): what to buy, for which account and order.
 */
package com.android.billingclient.api;


public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String accountId;
    final String profileId;

    private BillingFlowParams(SkuDetails skuDetails, String accountId, String profileId) {
        this.skuDetails = skuDetails;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds the params. */
    public static class Builder {
        private SkuDetails skuDetails;
        private String accountId;
        private String profileId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public BillingFlowParams build() {
            // Builds without checking that a product was set, unlike Play Billing, whose build
            // throws; launchBillingFlow then answers ITEM_UNAVAILABLE.
            return new BillingFlowParams(skuDetails, accountId, profileId);
        }
    }
}
