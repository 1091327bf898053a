/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt): told how a purchase flow ended.
 */
package com.android.billingclient.api;


import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless the code is OK. */
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
