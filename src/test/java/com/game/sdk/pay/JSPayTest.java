/*
 * Tests JSPay by sending the script's pay_* commands through GameSupportLib.protocolInvoke and
 * reading back the messages the script was sent. Every test starts from a successful billing setup
 * and a successful query for gem_100. Purchases end unpaid unless PaidStore.setPaid(true) is
 * called. Script messages are filtered by function name and counted only after the mark taken in
 * setUp.
 */
package com.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.PaidStore;
import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.CocosActivity;
import com.game.GameSupportLib;
import com.game.module.JSGameInvoke;
import com.game.sdk.logsdk.JSThinkData;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import testing.TestHost;

/**
 * Payments from the script's pay_* commands through JSPay to the Google Play Billing stand-in,
 * which ends purchases unpaid unless this test code says paid.
 */
@RunWith(RobolectricTestRunner.class)
public class JSPayTest {
    private Activity activity;
    /**
     * Position in the script output taken before JSPay init, so messages() ignores everything sent
     * earlier.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        TestHost.registerAdvertisingIdService(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(CocosActivity.class).setup().get();
        JSGameInvoke.doInit(activity);
        TestHost.openScript();
        // setPaid is called statically, so each setUp resets it to unpaid before any purchase.
        PaidStore.setPaid(false);
        mark = TestHost.scriptMark();
        JSPay.initPaySDK(activity);
        // Setup must succeed before the SKU query, and the query must succeed before a price can
        // be read. Each pump waits for the matching callback.
        TestHost.pump(() -> !messages("onSetupSuccess").isEmpty());
        GameSupportLib.protocolInvoke("pay_query_skuids", "[\"gem_100\"]");
        TestHost.pump(() -> !messages("onQuerySuccess").isEmpty());
        // The price comes back directly as the command's return value, from the queried details.
        assertEquals("$0.99", GameSupportLib.protocolInvoke("pay_get_skuid_price", "gem_100"));
    }

    private List<String> messages(String func) {
        return TestHost.scriptMessages(func, mark);
    }

    private JSONObject last(String func) throws Exception {
        List<String> all = messages(func);
        // Parses the newest message for the function. It throws when none has arrived, so callers
        // pump first.
        return new JSONObject(all.get(all.size() - 1));
    }

    /**
     * pay_verify_check returns the orders awaiting verification, or an empty string when there are
     * none. The test only looks for the order_id field as a substring.
     */
    private static boolean awaitsVerification(String orderId) throws Exception {
        String orders = GameSupportLib.protocolInvoke("pay_verify_check", "");
        return !orders.isEmpty() && orders.contains("\"order_id\":\"" + orderId + "\"");
    }

    /**
     * Builds the pay_buy_product JSON with a fixed SKU, source, pid and ext_log; only the order id
     * varies.
     */
    private static void buy(String orderId) {
        GameSupportLib.protocolInvoke("pay_buy_product", "{\"sku_id\":\"gem_100\",\"order_id\":\"" + orderId
                + "\",\"source\":\"shop\",\"pid\":\"p1\",\"ext_log\":\"x\"}");
    }

    @Test
    public void aPurchaseEndsUnpaid() throws Exception {
        buy("o-unpaid");
        TestHost.pump(() -> !messages("onPayFail").isEmpty());
        assertEquals("o-unpaid", last("onPayFail").getString("order_id"));
        // An unpaid purchase gives onPayFail with its order id and no onPurchaseSuccess.
        assertTrue(messages("onPurchaseSuccess").isEmpty());
    }

    @Test
    public void aPaidPurchaseIsReportedVerifiedAndConsumed() throws Exception {
        BackendServer server = TestHost.startBackend();
        // The back end, analytics and ThinkingData are started only in this test, so that the
        // report, the AppsFlyer event and pay_success checked below are made.
        TestHost.initAnalytics(RuntimeEnvironment.getApplication(), "pid-1", "ch");
        JSThinkData.initSDK(activity, "https://td.example", "td-app");
        PaidStore.setPaid(true);
        buy("o-paid");
        TestHost.pump(() -> !messages("onPurchaseSuccess").isEmpty());
        JSONObject purchase = last("onPurchaseSuccess");
        assertEquals("o-paid", purchase.getString("order_id"));
        assertEquals("shop", purchase.getString("source"));

        TestHost.pump(() -> !server.reports().isEmpty());
        assertEquals("o-paid", server.reports().get(0).get("reason"));
        List<Map<String, Object>> afEvents = AppsFlyerLib.getInstance().getLoggedEvents();
        Map<?, ?> af = (Map<?, ?>) afEvents.get(afEvents.size() - 1).get("event_values");
        assertEquals("o-paid", af.get("af_order_id"));
        // A revenue of 0.99 matches the $0.99 price read in setUp.
        assertEquals(0.99, (Double) af.get("af_revenue"), 1e-9);
        List<JSONObject> tracked = ThinkingAnalyticsSDK.sharedInstance(activity, "td-app", "").getTrackedEvents();
        assertEquals("pay_success", tracked.get(tracked.size() - 1).getString("event"));

        // The order waits for verification until pay_reply and pay_reply_verify_end, and only then
        // leaves the list. Consuming by purchase token comes last and gives onConsumeSuccess with
        // the same order id.
        assertTrue(awaitsVerification("o-paid"));
        GameSupportLib.protocolInvoke("pay_reply", "{\"order_id\":\"o-paid\"}");
        GameSupportLib.protocolInvoke("pay_reply_verify_end", "o-paid");
        assertFalse(awaitsVerification("o-paid"));
        GameSupportLib.protocolInvoke("pay_consume", purchase.getString("purchase_token"));
        TestHost.pump(() -> !messages("onConsumeSuccess").isEmpty());
        assertEquals("o-paid", last("onConsumeSuccess").getString("order_id"));
    }

    @Test
    public void anUnverifiedOrderIsReportedAndDeliveredAgainOnResume() throws Exception {
        PaidStore.setPaid(true);
        buy("o-lost");
        TestHost.pump(() -> !messages("onPurchaseSuccess").isEmpty());
        assertTrue(awaitsVerification("o-lost"));

        // Without pay_reply the order stays unverified, and onResume delivers it to the script
        // again through onHaveDeliveryOrder.
        JSPay.onResume();
        TestHost.pump(() -> !messages("onHaveDeliveryOrder").isEmpty());
        assertEquals("o-lost", last("onHaveDeliveryOrder").getString("order_id"));
    }
}
