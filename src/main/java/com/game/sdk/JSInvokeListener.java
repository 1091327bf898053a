/*
 * Bridge from native SDK code to the script layer. The constants are fixed names for billing,
 * user-data and unread-message events. Implementers push a name with a data string, and they
 * supply the current player id.
 */
package com.game.sdk;

public interface JSInvokeListener {
    String LUA_FUNC_BUY_SETUP = "onSetupSuccess";
    String LUA_FUNC_BUY_SETUP_FAIL = "onSetupFail";
    String LUA_FUNC_BUY_DISCONNECTED = "onBillingServiceDisconnected";
    String LUA_FUNC_BUY_QUERY = "onQuerySuccess";
    String LUA_FUNC_BUY_PURCHASE = "onPurchaseSuccess";
    String LUA_FUNC_BUY_CONSUME = "onConsumeSuccess";
    String LUA_FUNC_BUY_FAIL = "onPayFail";
    String LUA_FUNC_BUY_ERROR = "onPayError";
    String LUA_FUNC_BUY_HAVE_DELIVERY_ORDER = "onHaveDeliveryOrder";
    String LUA_FUNC_GET_AMAZON_USERDATA = "onGetAwsUserData";
    String LUA_FUNC_AIHELP_UNREAD_MSGS = "aihelp_unread_msgs";

    void doInvokeMessageToLua(String field, String data);

    String getPlayerId();
}
