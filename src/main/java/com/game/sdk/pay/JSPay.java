/*
 * Exposes static entry points that game script code calls to drive in-app purchases, forwarding
 * each call to one shared payment listener created as a JSGooglePay. During initPaySDK the
 * listener receives an invoke listener, through which it can send messages back to the script
 * layer and route analytics and payment log events to the logging SDK classes. initPaySDK takes
 * the host Activity and sets up billing, so it belongs before queries, purchases or lifecycle
 * calls. Every other method is a guarded pass-through that does nothing, or returns an empty
 * string, when no listener is set.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.cocos.lib.CocosActivity;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.core.lib.utils.LibLog;
import com.game.core.module.IJSInvokeListener;
import com.game.core.module.IJSPayListener;
import com.game.module.JSGameInvoke;
import com.game.sdk.logsdk.JSKRSdk;
import com.game.sdk.logsdk.JSLogDelegate;
import com.game.sdk.logsdk.JSThinkData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static bridge from game script calls to the payment listener, Google Play Billing (JSGooglePay).
 */
public class JSPay {
    private static final String TAG = "JSPay ";
    /**
     * Created when the class loads and never reassigned in this class, so the null guards below
     * pass from the start.
     */
    private static IJSPayListener payListener = new JSGooglePay();
    /**
     * Handed to the payment listener in initPaySDK; each callback passes its arguments unchanged
     * to one static method of the script bridge or a logging class.
     */
    private static IJSInvokeListener invokeListener = new IJSInvokeListener() {
        @Override
        public void onLogTriggerByKey(HashMap<String, Object> hashMap, String gameEventName) {
            JSThinkData.onLogTriggerByKey(hashMap, gameEventName);
        }

        @Override
        public void doInvokeMessageToLua(String eventName, String info) {
            JSGameInvoke.doInvokeMessageToLua(eventName, info);
        }
        @Override
        public void onTraceByALY(JSONObject taj, String eventKey, HashMap<String, String> hashMap) {
            JSThinkData.onTraceByALY(taj, eventKey, hashMap);
        }

        @Override
        public void logPayment(String orderId, String skuId, String price) {
            JSKRSdk.logPayment(orderId, skuId, price);
        }

        @Override
        public void onAFLogPayment(Context context, Map<String, Object> map) {
            JSLogDelegate.onAFLogPayment(context, map);
        }
    };

    /**
     * Billing is set up against the given Activity first, and only then is the invoke listener
     * attached.
     */
    public static void initPaySDK(Activity activity) {
        payListener.initBilling(activity);
        payListener.setJSInvokeListener(invokeListener);
        LibLog.i(TAG + " ------- initPaySDK end ------ ");
    }

    public static void querySkuIDs(String skuIDs) {
        if (payListener != null) {
            payListener.querySkuIds(skuIDs);
        }
    }

    /**
     * Returns whatever price text the listener holds for skuID, or an empty string when there is
     * no listener.
     */
    public static String getPriceBySkuID(String skuID) {
        if (payListener != null) {
            return payListener.getPriceBySkuId(skuID);
        }
        return "";
    }

    /**
     * Touch input is blocked on the Cocos activity before anything is scheduled. The purchase is
     * posted to the main thread with the value 100, and a separate worker-pool task, given 1200,
     * turns touch back on. That task does not wait for the purchase result, so touch returns
     * whether or not the billing flow is still open.
     */
    public static void buyProduct(final String skuID, final String orderID, final String source, final String pid, final String extLog) {
        LibLog.i(TAG + "BuyProduct payListener:" + payListener);
        if (payListener != null) {
            CocosActivity.blockTouch(true);
            BaseThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    payListener.buyProduct(skuID, orderID, source, pid, extLog);
                }
            }, 100);


            BaseThreadHelper.runInWorkThreadPool(new Runnable() {
                @Override
                public void run() {
                    CocosActivity.blockTouch(false);
                }
            }, 1200);

        }
    }

    public static void replyVerifyEnd(String orderID) {
        LibLog.i(TAG + "replyVerifyEnd(), orderid " + orderID);
        if (payListener != null) {
            payListener.replyVerifyEnd(orderID);
        }
    }

    public static void setPlayerUID(String uid) {
        LibLog.i(TAG + "replyVerifyEnd(), uid " + uid);
        if (payListener != null) {
            payListener.setPlayerUID(uid);
        }
    }

    /**
     * Returns the listener's answer unchanged, or an empty string when there is no listener.
     */
    public static String checkUnverifyOrderId() {
        LibLog.i(TAG + "checkUnverifyOrderId()");
        if (payListener != null) {
            return payListener.checkUnverifyOrderId();
        }
        return "";
    }

    public static void replyShop(String data) {
        LibLog.i(TAG + "replyShop:" + data);
        if (payListener != null) {
            payListener.replyShop(data);
        }
    }

    /**
     * The lifecycle methods here each log the listener reference and then forward the event only
     * if a listener exists.
     */
    public static void onPause() {
        LibLog.i(TAG + "onPause:" + payListener);
        if (payListener != null) {
            payListener.onPause();
        }
    }

    public static void onResume() {
        LibLog.i(TAG + "onResume:" + payListener);
        if (payListener != null) {
            payListener.onResume();
        }
    }

    public static void onDestroy() {
        LibLog.i(TAG + "onDestroy:" + payListener);
        if (payListener != null) {
            payListener.onDestroy();
        }
    }

    /**
     * Passes skuID to the listener's consumeAsync; like the other pass-throughs, it is silently
     * skipped when there is no listener.
     */
    public static void consumeAsync(String skuID) {
        LibLog.i(TAG + "consumeAsync payListener:" + payListener);
        if (payListener != null) {
            payListener.consumeAsync(skuID);
        }
    }
}
