/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt): the answer to a consume.
 */
package com.android.billingclient.api;


public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
