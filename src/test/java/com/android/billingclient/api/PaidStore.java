package com.android.billingclient.api;

/**
 * Test code that makes the billing stand-in's purchases end paid.
 */
public class PaidStore {

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
