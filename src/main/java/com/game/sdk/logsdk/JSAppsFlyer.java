/*
 * Sets up AppsFlyer attribution and forwards its results into the game. initSDK stores the
 * deep-link listener and the application context, reads the dev key from resources and marks
 * Amazon builds as out-of-store. It then registers a conversion listener and a deep-link
 * subscription, which both report to the DeepLinkDetecter; conversion data also goes to JSKRSdk.
 * appsflyStart runs initSDK before starting the SDK, and the remaining methods log login,
 * purchase, subscription and selected game events.
 */
package com.game.sdk.logsdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltavik.sdk.ALYAnalysis;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.game.R;
import com.game.core.lib.utils.DeviceInfoUtils;
import com.game.core.lib.utils.LibLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JSAppsFlyer {



	/**
	 * Set by initSDK and read by getAppsflyerId and the conversion callback; it is null before
	 * initSDK runs.
	 */
	private static Context appContext= null;

	private static DeepLinkDetecter deepLinkDetecter = null;

	public static void appsflyStart(Context context, DeepLinkDetecter listener) {
		LibLog.w("DMA-appsflyStart");
		initSDK(context,listener);

		AppsFlyerLib.getInstance().enableTCFDataCollection(true);
		AppsFlyerLib.getInstance().start(context);
	}

	public static String getAppsflyerId(){
		return AppsFlyerLib.getInstance().getAppsFlyerUID(appContext);
	}
	/**
	 * 初始化
	 */
	public static void initSDK(Context context,DeepLinkDetecter listener) {
		if(context == null){
			return;
		}

		deepLinkDetecter = listener;

		// The appsflyer_id string resource holds the dev key passed to init.
		String devKey= context.getString(R.string.appsflyer_id);
		if(JSThinkData.isAmazon()) {
			AppsFlyerLib.getInstance().setOutOfStore("amazon");
			AppsFlyerProperties.getInstance().set("channel", "amazon");
			AppsFlyerLib.getInstance().setCollectAndroidID(true);
		}
		AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
			
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				// Conversion data goes to JSKRSdk first, which holds it until ALY is initialized.
				JSKRSdk.onConversionData(conversionData);
				LibLog.e("====>\u00a0AppsFlyer onConversionDataSuccess() run ");
				AppsFlyerLib.getInstance().setCustomerUserId(ALYAnalysis.getOpenId(appContext));
				if(conversionData != null && !conversionData.isEmpty()){
					// Rebuilds the whole map as a query-style string, which reaches the detecter
					// only when campaign equals "deeplink". For example, {campaign=deeplink,
					// af_status=Non-organic} gives "campaign=deeplink&af_status=Non-organic", in
					// the map's iteration order.
					boolean finded_deep_link = false;
					StringBuilder builder = new StringBuilder();
					for(Map.Entry<String,Object> entry :conversionData.entrySet()){
						String key = entry.getKey();
						if(key.equals("campaign") && entry.getValue().equals("deeplink")){//deeplink
							finded_deep_link = true;
						}
						builder.append(key);
						builder.append("=");
						builder.append(entry.getValue());
						builder.append("&");

						LibLog.e("====>\u00a0AppsFlyer key: " + entry.getKey() + ", " + entry.getValue());
					}

					if(finded_deep_link && deepLinkDetecter != null){
						if(builder.length() > 0){
							// Removes the trailing '&' left by the loop.
							builder.deleteCharAt(builder.length()-1);
							deepLinkDetecter.onDeepLinkAppear(builder.toString());
						}
					}
				}
			}
			
			@Override
			public void onConversionDataFail(String errorMessage) {
			}
			
			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
			}
			
			@Override
			public void onAttributionFailure(String errorMessage) {
			}
		}, context);
		// Stored after init, so later callbacks use the application context rather than the
		// caller's.
		appContext = context.getApplicationContext();
		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setAndroidIdData(DeviceInfoUtils.getAId(context));
		AppsFlyerLib.getInstance().setCustomerUserId(ALYAnalysis.getOpenId(context));

		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
			@Override
			public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
				// Only FOUND results are handled; not-found and error results are ignored.
				if (deepLinkResult != null && deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND) {
					final DeepLink deepLink = deepLinkResult.getDeepLink();
					try {
						LibLog.i("The DeepLink data is: " + deepLink.toString());
					} catch (Exception e) {
					}

					if (deepLink.isDeferred()) {
						LibLog.i("This is a deferred deep link");
					} else {
						LibLog.i("This is a direct deep link");
					}

					try {
						String deep_link_value = deepLink.getDeepLinkValue();

						LibLog.i("The DeepLink value : " + deep_link_value);
						if (deep_link_value != null && deep_link_value.contains("onelink")) {
							// Values containing "onelink" are URL-decoded as UTF-8, so
							// "x.onelink%3Fa%3D1" becomes "x.onelink?a=1".
							deep_link_value = URLDecoder.decode(deep_link_value, "UTF-8");
						}

						LibLog.i("The DeepLink AfSub1: " + deepLink.getAfSub1());
						LibLog.i("The DeepLink AfSub1: " + deepLink.getAfSub1());
						LibLog.i("The DeepLink AfSub2: " + deepLink.getAfSub2());
						LibLog.i("The DeepLink AfSub3: " + deepLink.getAfSub3());
						// A null value throws at length() and lands in the catch, which only logs;
						// an empty value is not reported.
						if(deepLinkDetecter != null && deep_link_value.length() > 0){
							deepLinkDetecter.onDeepLinkAppear(deep_link_value);
						}
					} catch (Exception e) {
						LibLog.i("Custom param fruit_name was not found in DeepLink data");
					}
				}
			}
		});
	}

	/**
	 * 登陆完成回调，记录登录事件
	 */
	public static void login(Context context) {
		LibLog.i("====>\u00a0AF log key: af_login");
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Sends af_login with an empty value map.
		AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue); 
	}

	/**
	 * 普通日志记录方式
	 */
	public static void logEvent(Context context, JSONObject json) {
		String key = json.optString("aly_key");
		if(TextUtils.isEmpty(key)){
			return;
		}
		// Only aly_key T0EE or T0QQ reaches AppsFlyer, as an event named by aly_subKey with no
		// values; every other key is ignored.
		if(key.equals("T0EE") || key.equals("T0QQ")){
			AppsFlyerLib.getInstance().logEvent(context, json.optString("aly_subKey"),
					null);
		}
	}

	/**
	 * 支付完成回调，记录支付行为
     */
	public static void logPayment(Context context, Map<String, Object> eventValue){
		AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
	}

	public static void logSubs(Context context, Map<String, Object> eventValue){
		AppsFlyerLib.getInstance().logEvent(context, "af_subscribe", eventValue);
	}

	public interface DeepLinkDetecter{
		void onDeepLinkAppear(String message);
	}
}
