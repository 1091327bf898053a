/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt): the answer to a product query.
 */
package com.android.billingclient.api;


import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
