/*
 * Connects account login and deep-link handling to the script-side event channel. A Facebook login
 * through the SDK reports success or failure as a login_call event. Deep-link data that arrives
 * before loginFinished is buffered and replayed on the worker pool once login completes. After
 * login, each link is parsed into act and actval fields and sent as a deeplink_query event. The
 * rest of the calls pass straight through to the SDK login class with the same simple name.
 */
package com.game.module;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cocos.lib.CocosActivity;
import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.core.lib.utils.LibLog;
import com.game.sdk.account.JSGameAccount;
import com.game.sdk.third.JSGameLoginSdkCallback;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class JSGameLogin {

    /**
     * loginFinished sets this and logout clears it. It decides whether link data is parsed now or
     * buffered.
     */
    private static boolean loggedIn = false;
    /**
     * This buffers link data in arrival order while logged out. It is null when nothing is
     * waiting.
     */
    private static ArrayList<String> pendingLinkData;


    public static void loginFBNow(Context context) {
        // Both results become a login_call event whose type is always the Facebook mode. Failure
        // carries status false and the code, and success carries status true and the token.
        com.game.sdk.JSGameLogin.loginThirdSDK(context, JSGameAccount.ACCOUNT_MODE_FACEBOOK, new JSGameLoginSdkCallback() {
            @Override
            public void onLoginFailed(int type, int code) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("status", false);
                    data.put("code", code);
                    data.put("type", JSGameAccount.ACCOUNT_MODE_FACEBOOK);
                    JSGameInvoke.doInvokeMessageToLua(JSGameInvoke.EVENT_LOGIN_CALL, data.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onLoginSuccess(int type, String token) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("status", true);
                    data.put("token", token);
                    data.put("type", JSGameAccount.ACCOUNT_MODE_FACEBOOK);
                    JSGameInvoke.doInvokeMessageToLua(JSGameInvoke.EVENT_LOGIN_CALL, data.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void loginSuccess(int type) {
        com.game.sdk.JSGameLogin.loginSuccess(type);
    }

    public static void logout() {
        loggedIn = false;
        com.game.sdk.JSGameLogin.logout();
    }

    public static boolean isLogined() {
        return loggedIn;
    }

    public static void loginFinished() {
        loggedIn = true;
        LibLog.e("__linkdata loginFinished linkDataList " + pendingLinkData);
        // The buffered links are replayed on the worker pool. Each one goes back through
        // notifyQueryData, which now parses it because loggedIn is already true. The buffer is
        // dropped afterwards.
        if(pendingLinkData != null) {
            BaseThreadHelper.runInWorkThreadPool(new RunWrapper(new Runnable() {
                @Override
                public void run() {
                    Iterator<String> iterator = JSGameLogin.pendingLinkData.iterator();
                    String linkData = null;
                    while(iterator.hasNext()) {
                        linkData = iterator.next();
                        JSGameLogin.notifyQueryData(linkData);
                    }
                    JSGameLogin.pendingLinkData = null;
                }
            }), 500L);
        }
    }

    /**
     * Before login, duplicates are kept as separate entries and replayed in order. Exceptions are
     * printed and swallowed.
     */
    public static void notifyQueryData(String linkData) {
        LibLog.e("__linkdata notifyQueryData: " + linkData + ", isLogined:" + loggedIn);
        try {
            if (isLogined()) {
                parseLinkData(linkData);
            } else {
                if (pendingLinkData == null) {
                    pendingLinkData = new ArrayList<>(4);
                }
                pendingLinkData.add(linkData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void onActivityDestroy() {
        com.game.sdk.JSGameLogin.destroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.game.sdk.JSGameLogin.onActivityResult(requestCode, resultCode, data);
    }

    private static void parseLinkData(String linkData) {
        try {
            if(TextUtils.isEmpty(linkData)) return;

            // The text up to and including deep_link_value=<package>://game? is cut off when
            // present. Otherwise the whole string is treated as the query.
            String name = CocosActivity.getContext().getPackageName();
            name = "deep_link_value=" + name + "://game?";
            int startPos = linkData.indexOf(name);
            if (startPos >= 0) {
                linkData = linkData.substring(startPos + name.length());
            }
            // For example, a query of act=gift&actval=7&src=x gives act "gift", actval "7" and
            // body "act=gift&actval=7&src=x". If a key repeats, the last one wins, and values are
            // used exactly as given.
            String[] data = linkData.split("&");
            if (data == null || data.length == 0) {
                LibLog.e("__linkdata 错误的推广数据：" + linkData);
                return;
            }
            name = null;
            String actval = null;

            for(String str: data) {
                if(str.startsWith("act=")) {
                    name = str.substring("act=".length());
                } else if(str.startsWith("actval=")) {
                    actval = str.substring("actval=".length());
                }
            }
            // A missing act drops the link. A missing actval is only logged, and the event is
            // still sent without that field.
            if(TextUtils.isEmpty(name)) {
                LibLog.e("__linkdata 错误的推广数据" + ", 未找到act参数 ：" + linkData);
                return;
            } else if(TextUtils.isEmpty(actval)) {
                LibLog.e("__linkdata 推广数据可能有错" + ", 未找到actval参数 ：" + linkData);
            }

            try {
                JSONObject jsPara = new JSONObject();
                jsPara.put("act", name);
                if(actval != null) {
                    jsPara.put("actval", actval);
                }
                // The body carries the whole remaining query, so the script side can read
                // parameters other than act and actval.
                jsPara.put("body", linkData);
                name = jsPara.toString();
                LibLog.i("__linkdata " + "notifyQueryDataToLua:" + name);
                JSGameInvoke.doInvokeMessageToLua(JSGameInvoke.EVENT_DEEPLINK_QUERY, name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
