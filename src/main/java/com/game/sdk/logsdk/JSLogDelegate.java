/*
 * Routes log messages from Lua to the analytics SDKs by key. Login logs fan out to ALY, AppsFlyer
 * and JSThinkData, while the other keys go to ALY events, AppsFlyer events or JSThinkData. The
 * message must be JSON, and anything else is dropped; the remaining methods pass logout, purchase
 * and subscription events straight through.
 */
package com.game.sdk.logsdk;

import android.content.Context;
import android.text.TextUtils;

import com.game.core.lib.utils.LibLog;
import com.game.sdk.third.JSGameFBLoginSdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志代理器
 */
public class JSLogDelegate {
	/**
	 * 从 Lua 传来的日志消息, 做处理
	 */
	public static void onLogEventTrace(Context context, String key, String message) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(message);
		} catch (JSONException e) {
			// A non-JSON message ends here and nothing is logged.
			return;
		}
		if ("logevent_login".equals(key)) {
			handleLoginLog(context, jsonObject);
		}else if ("logevent_aly".equals(key)){
			JSKRSdk.logJsonEvent(jsonObject);
		}else if ("logevent_apps_flyer".equals(key)){
			JSAppsFlyer.logEvent(context, jsonObject);
		}else if (key.startsWith("logevent_first_ta")){
			JSThinkData.onFirstLogTrigger(jsonObject);
		}else if (key.equals("logevent_thinkdata")){
			JSThinkData.trackByTaKey(jsonObject);
		}
	}

	/**
	 * 处理登录日志
	 */
	private static void handleLoginLog(Context context, JSONObject jsonObj) {
		if(jsonObj == null)
			return;
		try {
			JSKRSdk.logJsonEvent(jsonObj);

			JSAppsFlyer.login(context);

			String loginType = jsonObj.optString("login_type");
			LibLog.i("log key onLogin: type "+loginType);

			if(TextUtils.isEmpty(loginType)){
				return;
			}

			// optInt yields 0 for a missing or non-numeric uid, so such a login is sent as user
			// "0".
			String uid=String.valueOf(jsonObj.optInt("uid"));
			if(loginType.equals("1")){
				JSKRSdk.guestLogin(uid);
			} else if(loginType.equals("2")){
				String open_token = jsonObj.optString("open_token");
				LibLog.i("log key onLogin: has open_token "+!TextUtils.isEmpty(open_token));
				if(TextUtils.isEmpty(open_token)){
					// Without an open_token in the message, the token from JSGameFBLoginSdk is
					// used; if that is also empty, no Facebook login is sent.
					open_token = JSGameFBLoginSdk.getToken();
				}
				if(!TextUtils.isEmpty(open_token)) {
					JSKRSdk.facebookLogin(uid, open_token);
				}
			}
		} catch (Exception e){
			LibLog.e("handleLoginLog " + e);
		} finally {
			// The finally block makes JSThinkData.login run on every path, including the early
			// return for an empty login_type and any exception above.
			try {
				JSThinkData.login(jsonObj,context);
			} catch (Exception e){
			}
		}
	}


	public static void onLoginout(){
		JSThinkData.loginout();
	}


	public static void onAFLogPayment(Context context, Map<String, Object> eventValue) {
		JSAppsFlyer.logPayment(context,eventValue);
	}

	public static void onAFlogSubs(Context context, Map<String, Object> eventValue){
		JSAppsFlyer.logSubs(context,eventValue);
	}
}
