/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt): told how connecting ended, and when the connection drops.
 */
package com.android.billingclient.api;


public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
