/*
 * Connects to Google Play Billing, queries product prices, launches purchases and tracks each paid
 * purchase in two JSON maps kept in preferences and keyed by the game's order id. initBilling must
 * run first: querySkuIds, buyProduct, consumeAsync and onResume return early or report an error
 * while the client is null. A buy goes from buyProduct through the store flow to
 * onPurchasesUpdated and onPaid, which stores the purchase as unverified and reports it to the
 * script and analytics. replyVerifyEnd removes an order from the unverified map and replyShop
 * marks it delivered. onResume reports owned purchases not marked delivered, taking their extra
 * values from the unverified map when the order is there.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.game.core.lib.utils.BaseSharePrefer;
import com.game.core.lib.utils.LibLog;
import com.game.core.module.IJSInvokeListener;
import com.game.core.module.IJSPayListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Payments on Google Play Billing. A paid purchase is reported to the script (onPurchaseSuccess)
 * and to analytics, and waits, as an unverified order, until the game server's verification ends
 * (pay_reply_verify_end); the script consumes it with pay_consume. On resume the owned purchases
 * the server has not delivered (pay_reply) are reported again (onHaveDeliveryOrder).
 */
public class JSGooglePay implements IJSPayListener, PurchasesUpdatedListener {
    /**
     * Preferences key of a JSON object that maps game order id to the purchase JSON built by
     * purchaseJson; onPaid adds entries and replyVerifyEnd removes them.
     */
    private static final String KEY_UNVERIFIED = "pay_unverified_orders";
    /**
     * Preferences key of a JSON object that maps game order id to true once replyShop records the
     * server's delivery; onResume skips any order listed here.
     */
    private static final String KEY_DELIVERED = "pay_delivered_orders";

    /**
     * SkuDetails by product id, filled only in the querySkuIds callback; buyProduct refuses
     * products missing here, and the price lookups give "" for them.
     */
    private final Map<String, SkuDetails> products = new ConcurrentHashMap<>();
    private IJSInvokeListener invokeListener;
    private BillingClient billingClient;
    private Activity activity;
    private String playerUid = "";
    /** The purchase being bought: its game order and the values the script sent with it. */
    private JSONObject pendingOrder;

    @Override
    public void setJSInvokeListener(IJSInvokeListener listener) {
        invokeListener = listener;
    }

    /**
     * With no listener set the event is dropped, while onPaid still stores the purchase, so the
     * order is kept but the script is not told.
     */
    private void notifyScript(String event, JSONObject message) {
        if (invokeListener != null) {
            invokeListener.doInvokeMessageToLua(event, message.toString());
        }
    }

    /**
     * Builds an object from alternating key and value arguments, e.g. json("code", 0, "msg", "x")
     * gives {"code":0,"msg":"x"}; arguments must come in pairs, and a JSONException stops the loop
     * and returns the pairs put so far.
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            LibLog.e("pay json: " + e);
        }
        return json;
    }

    @Override
    public void initBilling(Activity gameContext) {
        activity = gameContext;
        // Preferences must exist before stored and putStored read or write the order maps.
        if (!BaseSharePrefer.isCreated()) {
            BaseSharePrefer.createSharePrefers(gameContext);
        }
        // This instance is the purchase listener, so every purchase update, including ones not
        // started by buyProduct, arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(gameContext).setListener(this).enablePendingPurchases().build();
        // The connection result reaches the script only as a setup, setup-fail or disconnected
        // event; nothing in this class reconnects after a disconnection.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    notifyScript(IJSInvokeListener.LUA_FUNC_BUY_SETUP, json("code", result.getResponseCode()));
                } else {
                    notifyScript(IJSInvokeListener.LUA_FUNC_BUY_SETUP_FAIL, json("code", result.getResponseCode(),
                            "msg", result.getDebugMessage()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                notifyScript(IJSInvokeListener.LUA_FUNC_BUY_DISCONNECTED, json());
            }
        });
    }

    /** skuIdsJson is a JSON array of product ids; the script gets their ids and prices. */
    @Override
    public void querySkuIds(String skuIdsJson) {
        // Before initBilling the call does nothing and the script gets no event.
        if (billingClient == null) {
            return;
        }
        List<String> skus = new ArrayList<>();
        // A string that is not a JSON array of strings is logged and the call returns with no
        // event sent.
        try {
            JSONArray array = new JSONArray(skuIdsJson);
            for (int i = 0; i < array.length(); i++) {
                skus.add(array.getString(i));
            }
        } catch (JSONException e) {
            LibLog.e("pay_query_skuids needs a JSON array: " + skuIdsJson);
            return;
        }
        // Only one-time (INAPP) products are queried, the same type consumeAsync and onResume look
        // up.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            JSONArray found = new JSONArray();
            // When the query fails the list can be null: the script then gets the response code
            // with an empty products array.
            if (skuDetailsList != null) {
                for (SkuDetails details : skuDetailsList) {
                    // Results accumulate across queries; a re-queried id replaces its old details
                    // and no id is ever removed.
                    products.put(details.getSku(), details);
                    found.put(json("sku_id", details.getSku(), "price", details.getPrice()));
                }
            }
            notifyScript(IJSInvokeListener.LUA_FUNC_BUY_QUERY, json("code", result.getResponseCode(), "products", found));
        });
    }

    /** The formatted price of a queried product, "" for one not queried. */
    @Override
    public String getPriceBySkuId(String skuId) {
        SkuDetails details = products.get(skuId);
        return details == null ? "" : details.getPrice();
    }

    /**
     * Takes, in ProtocolInvoke's order, the product, the game's order id, the source, the product
     * line id and the extra log; the order id goes to the store as the obfuscated profile id.
     */
    @Override
    public void buyProduct(String skuId, String orderId, String source, String pid, String extLog) {
        // The product must have come back from querySkuIds first; otherwise, and also when
        // initBilling never ran, the script gets ITEM_UNAVAILABLE with "product not queried".
        SkuDetails details = products.get(skuId);
        // Kept so the result callback can copy source, pid and ext_log into the purchase JSON.
        JSONObject order = json("order_id", orderId, "sku_id", skuId, "source", source, "pid", pid, "ext_log", extLog);
        if (billingClient == null || details == null) {
            notifyScript(IJSInvokeListener.LUA_FUNC_BUY_ERROR, json("order_id", orderId, "code",
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "msg", "product not queried"));
            return;
        }
        // Set before the launch because onPurchasesUpdated reads it; only one pending order is
        // held, so a second buyProduct before the result replaces the first.
        pendingOrder = order;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details)
                .setObfuscatedAccountId(playerUid).setObfuscatedProfileId(orderId).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // A failed launch reports at once and clears pendingOrder so the next update is not
        // matched to this order.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            pendingOrder = null;
            notifyScript(IJSInvokeListener.LUA_FUNC_BUY_ERROR, json("order_id", orderId, "code", result.getResponseCode(),
                    "msg", result.getDebugMessage()));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The pending order is taken and cleared on every update; an update with no pending order
        // uses an empty object, and its error reports carry order_id "".
        JSONObject order = pendingOrder != null ? pendingOrder : new JSONObject();
        pendingOrder = null;
        int code = result.getResponseCode();
        // Each purchase in an OK update is stored and reported, all sharing this one pending
        // order's extra values.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                onPaid(purchase, order);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel becomes a buy-fail event; every other code becomes a buy-error event with
            // the debug message.
            notifyScript(IJSInvokeListener.LUA_FUNC_BUY_FAIL, json("order_id", order.optString("order_id"), "code", code));
        } else {
            notifyScript(IJSInvokeListener.LUA_FUNC_BUY_ERROR, json("order_id", order.optString("order_id"), "code", code,
                    "msg", result.getDebugMessage()));
        }
    }

    /**
     * order_id comes from the purchase's profile id, not from order, so it matches what the store
     * recorded; only source, pid and ext_log come from order.
     */
    private static JSONObject purchaseJson(Purchase purchase, JSONObject order) {
        JSONObject json = json("order_id", purchase.getObfuscatedProfileId(), "sku_id", purchase.getSku(),
                "purchase_token", purchase.getPurchaseToken(), "gp_order_id", purchase.getOrderId(),
                "original_json", purchase.getOriginalJson(), "signature", purchase.getSignature());
        for (String key : new String[]{"source", "pid", "ext_log"}) {
            try {
                // putOpt leaves a key out when order has no value for it, e.g. for an empty order
                // none of the three appear.
                json.putOpt(key, order.opt(key));
            } catch (JSONException e) {
                LibLog.e("pay json: " + e);
            }
        }
        return json;
    }

    /** A paid purchase: kept as unverified, reported to the script and to analytics. */
    private void onPaid(Purchase purchase, JSONObject order) {
        JSONObject paid = purchaseJson(purchase, order);
        String orderId = paid.optString("order_id");
        // Read, add this purchase under its order id (replacing an earlier entry with the same id)
        // and write back; the order is in preferences before the script hears of it.
        JSONObject unverified = stored(KEY_UNVERIFIED);
        putStored(KEY_UNVERIFIED, unverified, orderId, paid);
        notifyScript(IJSInvokeListener.LUA_FUNC_BUY_PURCHASE, paid);

        // Analytics need the listener; without it only the storing and the dropped notification
        // happened.
        if (invokeListener == null) {
            return;
        }
        SkuDetails details = products.get(purchase.getSku());
        // The price is "" when the product was not queried in this session.
        String price = details == null ? "" : details.getPrice();
        invokeListener.logPayment(orderId, purchase.getSku(), price);
        Map<String, Object> af = new HashMap<>();
        af.put("af_order_id", orderId);
        af.put("af_content_id", purchase.getSku());
        if (details != null) {
            // Micros to currency units: 1990000 micros gives 1.99; revenue and currency are left
            // out when details are missing.
            af.put("af_revenue", details.getPriceAmountMicros() / 1e6);
            af.put("af_currency", details.getPriceCurrencyCode());
        }
        invokeListener.onAFLogPayment(activity, af);
        HashMap<String, Object> ta = new HashMap<>();
        ta.put("order_id", orderId);
        ta.put("sku_id", purchase.getSku());
        ta.put("price", price);
        invokeListener.onLogTriggerByKey(ta, "pay_success");
    }

    /**
     * A missing, empty or unparsable value gives an empty object, so a corrupt value is replaced
     * by the next write.
     */
    private static JSONObject stored(String key) {
        String text = BaseSharePrefer.getString(key);
        try {
            return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The whole map is written back as one string; if the put fails the unchanged map is still
     * rewritten.
     */
    private static void putStored(String key, JSONObject stored, String name, Object value) {
        try {
            stored.put(name, value);
        } catch (JSONException e) {
            LibLog.e("pay store: " + e);
        }
        BaseSharePrefer.putString(key, stored.toString());
    }

    /** The game server's answer for a delivered order: {"order_id": ...}. */
    @Override
    public void replyShop(String msg) {
        try {
            // Needs a string order_id, anything else is logged and ignored; marking it true keeps
            // the order out of onResume reports.
            String orderId = new JSONObject(msg).getString("order_id");
            putStored(KEY_DELIVERED, stored(KEY_DELIVERED), orderId, true);
        } catch (JSONException e) {
            LibLog.e("pay_reply needs {\"order_id\": ...}: " + msg);
        }
    }

    /** The game server has verified the order. */
    @Override
    public void replyVerifyEnd(String orderId) {
        JSONObject unverified = stored(KEY_UNVERIFIED);
        // Removing an id that is not there changes nothing, but the map is still rewritten.
        unverified.remove(orderId);
        BaseSharePrefer.putString(KEY_UNVERIFIED, unverified.toString());
    }

    /** The paid orders still waiting for the server's verification, as a JSON array; "" when none. */
    @Override
    public String checkUnverifyOrderId() {
        JSONObject unverified = stored(KEY_UNVERIFIED);
        if (unverified.length() == 0) {
            return "";
        }
        // One element per unverified order, the stored purchase JSON in the map's key order; e.g.
        // two waiting orders give a two-element array.
        JSONArray orders = new JSONArray();
        for (Iterator<String> it = unverified.keys(); it.hasNext(); ) {
            orders.put(unverified.optJSONObject(it.next()));
        }
        return orders.toString();
    }

    /** Consumes the owned purchase with this token or product id. */
    @Override
    public void consumeAsync(final String tokenId) {
        if (billingClient == null) {
            return;
        }
        // Only a token or product id is given, so the owned one-time purchases are queried to find
        // the purchase it names.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            for (final Purchase purchase : purchases) {
                // Only the first matching purchase is consumed; the return ends the loop.
                if (purchase.getPurchaseToken().equals(tokenId) || purchase.getSku().equals(tokenId)) {
                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // The consume result, its token, and the purchase's product and game order id
                    // go to the script; neither order map is changed here.
                    billingClient.consumeAsync(params, (consumeResult, token) -> notifyScript(
                            IJSInvokeListener.LUA_FUNC_BUY_CONSUME, json("code", consumeResult.getResponseCode(),
                                    "purchase_token", token, "sku_id", purchase.getSku(),
                                    "order_id", purchase.getObfuscatedProfileId())));
                    return;
                }
            }
        });
    }

    @Override
    public void setPlayerUID(String uid) {
        // A null uid becomes "" so the billing params always get a string.
        playerUid = uid == null ? "" : uid;
    }

    /** Reports the owned purchases whose orders the server has not delivered. */
    @Override
    public void onResume() {
        // Skips until the client is connected and ready; nothing re-runs it when the client
        // becomes ready later.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            JSONObject delivered = stored(KEY_DELIVERED);
            JSONObject unverified = stored(KEY_UNVERIFIED);
            for (Purchase purchase : purchases) {
                String orderId = purchase.getObfuscatedProfileId();
                // An owned purchase is reported on every resume until replyShop marks its order
                // delivered.
                if (!delivered.has(orderId)) {
                    // A purchase absent from the unverified map, e.g. already verified, is
                    // reported without source, pid and ext_log.
                    JSONObject order = unverified.optJSONObject(orderId);
                    notifyScript(IJSInvokeListener.LUA_FUNC_BUY_HAVE_DELIVERY_ORDER,
                            purchaseJson(purchase, order == null ? new JSONObject() : order));
                }
            }
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            // The client object is kept after the connection ends, so the earlier null checks
            // still pass while onResume's isReady check stops it.
            billingClient.endConnection();
        }
    }
}
