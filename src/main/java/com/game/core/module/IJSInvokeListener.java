/*
 * Declares the callbacks an implementer supplies for sending a named message to the Lua side,
 * logging payments and recording analytics events. It also holds string constants for the callback
 * names used in billing results and unread-message notices.
 */
package com.game.core.module;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public interface IJSInvokeListener {
	public static final String LUA_FUNC_GET_AMAZON_USERDATA = "onGetAwsUserData";
	public static final String LUA_FUNC_BUY_CONSUME = "onConsumeSuccess";
	public static final String LUA_FUNC_BUY_PURCHASE = "onPurchaseSuccess";
	public static final String LUA_FUNC_BUY_QUERY = "onQuerySuccess";
	public static final String LUA_FUNC_BUY_SETUP_FAIL = "onSetupFail";
	public static final String LUA_FUNC_BUY_FAIL = "onPayFail";
	public static final String LUA_FUNC_BUY_SETUP = "onSetupSuccess";
	public static final String LUA_FUNC_BUY_DISCONNECTED = "onBillingServiceDisconnected";
	public static final String LUA_FUNC_BUY_ERROR = "onPayError";
	public static final String LUA_FUNC_BUY_HAVE_DELIVERY_ORDER = "onHaveDeliveryOrder";
	public static final String LUA_FUNC_AIHELP_UNREAD_MSGS = "aihelp_unread_msgs";

	/**
	 * func names the Lua callback, such as one of the constants above, and message is its payload.
	 */
	public void doInvokeMessageToLua(String func, String message);

	public void logPayment(String orderId, String skuId, String price);

	void onTraceByALY(JSONObject jsonObject, String eventName, HashMap<String, String> map);

	public void onLogTriggerByKey(HashMap<String, Object> values, String key);

	public void onAFLogPayment(Context context, Map<String, Object> params);
}
