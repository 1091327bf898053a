/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt): the answer to a query of the owned purchases.
 */
package com.android.billingclient.api;


import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
