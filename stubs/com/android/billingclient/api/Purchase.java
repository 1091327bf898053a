/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt): a paid purchase the store keeps until it is consumed.
 */
package com.android.billingclient.api;


import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Purchase {
    private final String sku;
    private final String orderId = "GPA." + UUID.randomUUID();
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String accountId;
    private final String profileId;

    Purchase(String sku, String accountId, String profileId) {
        this.sku = sku;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The obfuscated profile id the flow was launched with. */
    public String getObfuscatedProfileId() {
        return profileId;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The stand-in signs nothing. */
    public String getSignature() {
        return "";
    }
}
