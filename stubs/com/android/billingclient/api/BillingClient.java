/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt): it connects at once and lists
 * the products of the catalog it ships (catalog.json beside it), and a purchase ends unpaid, as
 * a user who does not pay. Only test code in this package can make purchases end paid; a paid
 * purchase is kept as owned until it is consumed. Results are delivered on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    /** Response codes. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Whether purchases end paid; only tests in this package set it. */
    static volatile boolean paid;
    /** Purchases paid and not yet consumed, as the store keeps them. */
    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Builds a client. */
    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in Play Billing it enables pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    private static List<SkuDetails> catalog() {
        List<SkuDetails> products = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                products.add(new SkuDetails(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // An unreadable catalog throws on the caller's thread, while Play Billing reports
            // failures through the listener.
            throw new IllegalStateException("billing catalog unreadable", e);
        }
        return products;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : catalog()) {
            if (params.skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result(ready ? BillingResponseCode.OK
                : BillingResponseCode.SERVICE_UNAVAILABLE, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            // Play Billing answers SERVICE_DISCONNECTED when not ready; this stub has no such code
            // and answers SERVICE_UNAVAILABLE.
            return result(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
        }
        if (params.skuDetails == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "no product");
        }
        main.post(() -> {
            if (!paid) {
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
                return;
            }
            Purchase purchase = new Purchase(params.skuDetails.getSku(), params.accountId, params.profileId);
            // A product still owned can be bought again here, while Play Billing answers
            // ITEM_ALREADY_OWNED until it is consumed.
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        // Consumes even while not connected, where Play Billing would answer SERVICE_DISCONNECTED.
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        final int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> listener.onConsumeResponse(result(code, ""), params.purchaseToken));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        // Ignores skuType and the connection and always answers OK, unlike Play Billing.
        final List<Purchase> purchases = new ArrayList<>(owned);
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }
}
