/*
 * Static wrapper around ThinkingAnalyticsSDK that turns game events into analytics calls. initSDK
 * creates the shared SDK instance and sends device and account identifiers as once-only user
 * properties. If fewer than three identifiers are found, it retries on a worker thread before it
 * enables auto-tracking and processes the A/B string and notification clicks queued before init.
 * The public entry points check disableReport and a non-null SDK, refresh super properties from
 * the incoming JSON, then call track with reserved keys stripped and a common property set added.
 * All state sits in static fields shared between the caller and that worker thread, and only
 * buildUserProperties is synchronized.
 */
package com.game.sdk.logsdk;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.game.GameSupportLib;
import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.core.lib.utils.DeviceInfoUtils;
import com.game.core.lib.utils.LibLog;
import com.game.sdk.firebase.JSGameGoogleServiceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSThinkData {

	/**
	 * Checked at the top of each public tracking method, and those methods then send nothing.
	 * initSDK and the replay of queued notifications do not consult it.
	 */
	private static boolean disableReport = false;
	/**
	 * Null until initSDK assigns it. The public methods test it for null before any SDK call.
	 */
	public static ThinkingAnalyticsSDK thinkingAnalyticsSDK;
	/**
	 * Raw JSON from cacheAbTestString, kept so init can parse it again once the SDK exists.
	 * setABTestString clears it so the server value is not overwritten at init.
	 */
	private static String pendingAbTestString;
	/**
	 * Once this is non-empty, cacheAbTestString ignores further input, while setABTestString still
	 * overwrites it.
	 */
	private static String abTestString;
	/**
	 * The code "z" makes isAmazon true, which switches the first identifier from the GAID to aid.
	 */
	private static String platformId = "a";
	private static String aid = "";
	private static int versionCode;
	/**
	 * Number of identifiers found by the last buildUserProperties run, at most 3. Any value below
	 * 3 makes the tracking methods rebuild user properties before each event. It is volatile
	 * because the initSDK worker thread also writes it.
	 */
	private static volatile int userIdCount;
	private static boolean testUser;
	/**
	 * is_test_user is sent only after setIsTestUser has set this flag.
	 */
	private static boolean testUserSet;
	private static String hotVersion;
	/**
	 * Notification payloads that arrived before the SDK existed; replayPendingNotifications sends
	 * and clears them.
	 */
	private static ArrayList<String> pendingNotifications;

	/**
	 * Acts only while no A/B string is known. It stores the raw text for replay at init and parses
	 * it right away; parsing only reaches the SDK if it already exists.
	 */
	protected static void cacheAbTestString(String abTestString) {
		if (TextUtils.isEmpty(JSThinkData.abTestString)) {
			pendingAbTestString = abTestString;
			parseAbTestString(abTestString);
		}
	}

	/**
	 * Reads the "ab" field. abTestString is assigned before the SDK check, so a later
	 * buildUserProperties still sends it. For example, {"ab":"g2"} sets "g2" and, with the SDK
	 * ready, sends aly_ab_string once. Malformed JSON is printed and leaves the state unchanged.
	 */
	private static void parseAbTestString(String pendingString) {
		try {
			if (TextUtils.isEmpty(pendingString)) {
				return;
			}
			JSONObject json = new JSONObject(pendingString);
			String abString = json.optString("ab");
			JSThinkData.abTestString = abString;
			if (abTestString != null && thinkingAnalyticsSDK != null) {
				if (!TextUtils.isEmpty(abString)) {
					JSONObject props = newJsonObject();
					putString(props, "aly_ab_string", abTestString);
					thinkingAnalyticsSDK.user_setOnce(props);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setPlatformId(String platform) {
		if (!TextUtils.isEmpty(platform)) {
			platformId = platform;
		}
	}

	/**
	 * An empty value is ignored entirely, so the pending string stays in place for init.
	 */
	public static void setABTestString(String abString) {
		LibLog.i("server setABTestString:" + abString);
		if (!TextUtils.isEmpty(abString)) {
			pendingAbTestString = null;
			JSThinkData.abTestString = abString;
			if (abTestString != null && thinkingAnalyticsSDK != null) {
				if (!TextUtils.isEmpty(abString)) {
					JSONObject props = newJsonObject();
					putString(props, "aly_ab_string", JSThinkData.abTestString);
					thinkingAnalyticsSDK.user_setOnce(props);
				}
			}
		}
	}

	public static void setHotVersion(String hotVersion) {
		JSThinkData.hotVersion = hotVersion;
	}

	public static boolean isAmazon() {
		return platformId != null && platformId.equals("z");
	}

	/**
	 * Resets the count, then gathers each available identifier. Each one goes in its own
	 * user_setOnce call and is also copied into the returned object. Example: a non-Amazon device
	 * with a GAID and a user id but no AppsFlyer ID ends with a count of 2, so callers rebuild
	 * again later. The SDK must already be set.
	 */
	private static synchronized JSONObject buildUserProperties() {
		final JSONObject props = newJsonObject();
		userIdCount = 0;
		if (isAmazon()) {
			if (!TextUtils.isEmpty(aid)) {
				JSONObject data = newJsonObject();
				putString(data, "user_aid", aid);
				putString(props, "user_aid", aid);
				thinkingAnalyticsSDK.user_setOnce(data);
			}
			// On Amazon the count rises even when aid is empty, so the user id and AppsFlyer ID
			// alone can bring it to 3.
			userIdCount++;
		} else {
			String gaid = DeviceInfoUtils.getGaid(null);
			if (!TextUtils.isEmpty(gaid)) {
				JSONObject data = newJsonObject();
				putString(data, "user_gaid", gaid);
				putString(props, "user_gaid", gaid);
				thinkingAnalyticsSDK.user_setOnce(data);
				userIdCount++;
			}
		}

		String aly_token = JSKRSdk.getUserId();
		if (!TextUtils.isEmpty(aly_token)) {
			JSONObject data = newJsonObject();
			putString(data, "user_aly_token", aly_token);
			putString(props, "user_aly_token", aly_token);
			thinkingAnalyticsSDK.user_setOnce(data);
			userIdCount++;
		}

		String appsflyer_token = JSAppsFlyer.getAppsflyerId();
		if (!TextUtils.isEmpty(appsflyer_token)) {
			JSONObject data = newJsonObject();
			putString(data, "user_appsflyer_token", appsflyer_token);
			putString(props, "user_appsflyer_token", appsflyer_token);
			thinkingAnalyticsSDK.user_setOnce(data);
			userIdCount++;
		}

		if (!TextUtils.isEmpty(abTestString)) {
			JSONObject abData = newJsonObject();
			putString(abData, "aly_ab_string", abTestString);
			putString(props, "aly_ab_string", abTestString);
			thinkingAnalyticsSDK.user_setOnce(abData);
		}

		// When the flag was never set, an empty object is still passed to user_setOnce.
		JSONObject setOnce = newJsonObject();
		if (testUserSet) {
			putLong(setOnce, "is_test_user", testUser ? 1L : 0);
			putLong(props, "is_test_user", testUser ? 1L : 0);
		}
		thinkingAnalyticsSDK.user_setOnce(setOnce);
		return props;
	}

	/**
	 * loginInfo must be non-null because it is logged first. The method refreshes identifiers and
	 * tracks user_login, and it also tracks user_create only when new_user is the string "1".
	 */
	public static void login(JSONObject loginInfo, Context context) {
		if (!disableReport) {
			if (thinkingAnalyticsSDK != null) {
				LibLog.i("====>\u00a0TA log login obj: " + loginInfo.toString());
				buildUserProperties();
				trackUserLogin(loginInfo, context);
				String newUser = loginInfo.optString("new_user");
				if (!TextUtils.isEmpty(newUser) && newUser.equals("1")) {
					trackUserCreate(loginInfo);
				}
			}
		}
	}

	/**
	 * user_logout is tracked before logout() is called on the SDK.
	 */
	public static void loginout() {
		if (!disableReport) {
			if (thinkingAnalyticsSDK != null) {
				createSuperPropertiesObject();
				thinkingAnalyticsSDK.track("user_logout");
				thinkingAnalyticsSDK.logout();
			}
		}
	}
	
	
	
	  /**
	   * Before init, the payload is queued instead of sent. Afterwards it is tracked immediately.
	   */
	  public static void logFcmNotification(String noti) {
	        if (disableReport) {
	            return;
	        }
	        if (thinkingAnalyticsSDK == null) {
	            try {
	                if (pendingNotifications == null) {
	                    pendingNotifications = new ArrayList<String>(2);
	                }
	                pendingNotifications.add(noti);
	            } catch (Exception ignore) {
	            }
	            return;
	        }
	        trackNotificationClick(noti);
	    }
	  
	  
	  
	  /**
	   * A count of 2 or 3 drops to 1, so the next tracking call rebuilds user properties. For
	   * example, 3 becomes 1, and trackByTaKey then calls buildUserProperties again.
	   */
	  public static void setDisableReport(boolean value) {
	        disableReport = value;
	        if (userIdCount >= 2) {
	            userIdCount = 1;
	        }
	    }

	  
	

	public static void setIsTestUser(boolean testUser) {
		testUserSet = true;
		JSThinkData.testUser = testUser;
	}

	/**
	 * Called once from initSDK with the identifier object, which becomes the first super
	 * properties. It enables four auto-track event types and records the platform once.
	 */
	private static void setupAutoTrack(final JSONObject loginInfo) {

		applySuperProperties(loginInfo);

		final ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>();
		eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
		eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
		eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
		eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
		thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);
		JSONObject instence = newJsonObject();
		putString(instence, "platform", platformId);
		thinkingAnalyticsSDK.user_setOnce(instence);
	}

	/**
	 * uid comes from "uid" and is 0 when that field is missing. The user_login event is tracked
	 * before login(uid) and before the Google service receives the same uid.
	 */
	private static void trackUserLogin(final JSONObject json, Context context) {
		applySuperProperties(json);
		int uid = json.optInt("uid");

		JSONObject instence = newJsonObject();
		putString(instence, "platform", platformId);
		thinkingAnalyticsSDK.user_setOnce(instence);

		JSONObject channelInstence = newJsonObject();
		putString(channelInstence, "channel_id", json.optString("cid"));
		thinkingAnalyticsSDK.user_setOnce(channelInstence);
		putString(newJsonObject(), "channel_id", json.optString("cid"));

		JSONObject eventProps = newJsonObject();
		addCommonProperties(eventProps, json);
		thinkingAnalyticsSDK.track("user_login", eventProps);

		thinkingAnalyticsSDK.login(String.valueOf(uid));
		JSGameGoogleServiceManager.setUid(String.valueOf(uid), context);
	}

	/**
	 * account_create_time is Date.toString in the device's default format. Because it uses
	 * user_setOnce, only the first value is kept.
	 */
	private static void trackUserCreate(JSONObject json) {
		applySuperProperties(json);

		JSONObject instence = newJsonObject();
		putString(instence, "account_create_time", new Date().toString());
		thinkingAnalyticsSDK.user_setOnce(instence);

		JSONObject eventProps = newJsonObject();
		String cid = json.optString("cid");
		putString(eventProps, "channel", cid);
		String login_type = json.optString("login_type");
		putString(eventProps, "source", login_type);
		addCommonProperties(eventProps, json);
		thinkingAnalyticsSDK.track("user_create", eventProps);
	}

	public static void onTraceByALY(JSONObject json, String key, HashMap<String, String> events) {
	}

	/**
	 * The value of ta_key names the event, and the remaining fields become its properties through
	 * trackEvent.
	 */
	protected static void trackByTaKey(JSONObject json) {
		if (!disableReport) {
			if (thinkingAnalyticsSDK != null) {
				String key = json.optString("ta_key");
				if (!TextUtils.isEmpty(key) && !disableReport) {
					if (userIdCount < 3) {// not every id was available yet
						buildUserProperties();
					}
					trackEvent(json, key);
				}
			}
		}
	}

	public static void onActivityState(String state) {
		if (!disableReport) {
			if (thinkingAnalyticsSDK != null) {
				JSONObject data = newJsonObject();
				putString(data, "msg_txt", state);
				putString(data, "uid", GameSupportLib.getPlayerId());
				trackEvent(data, "activity_state");
			}
		}
	}

	/**
	 * Copies every field except the one named by the event key and the reserved keys, which
	 * addCommonProperties writes itself. Example: key "buy" with
	 * {"ta_key":"buy","item":"sword","level":5} copies ta_key and item, drops level, and then
	 * level is written back as 5.
	 */
	private static void trackEvent(JSONObject json, String ta_key) {
		applySuperProperties(json);
		JSONObject eventJson = newJsonObject();
		Iterator<String> keyItr = json.keys();
		String key = null;
		while (keyItr.hasNext()) {
			key = keyItr.next();
			if (!key.equals(ta_key) && !key.equals("aly_ab_string") && !key.equals("platform") && !key.equals("user_aly_token") && !key.equals("cid")
					&& !key.equals("level") && !key.equals("uid") && !key.equals("server_utc_time")) {
				try {
					putObject(eventJson, key, json.get(key));
				} catch (Exception e) {
				}
			}
		}
		addCommonProperties(eventJson, json);
		thinkingAnalyticsSDK.track(ta_key, eventJson);
	}

	/**
	 * Like trackEvent, but every copied value becomes a string via optString, and ta_first_key is
	 * also dropped. The field that ta_first_key names supplies the check id TDFirstEvent uses to
	 * decide whether this first event was already sent.
	 */
	private static void trackFirstEvent(JSONObject json, String ta_key) {
		applySuperProperties(json);

		JSONObject eventJson = newJsonObject();
		Iterator<String> keyItr = json.keys();
		String key = null;
		while (keyItr.hasNext()) {
			key = keyItr.next();
			if (!key.equals(ta_key) && !key.equals("aly_ab_string") && !key.equals("platform") && !key.equals("user_aly_token") && !key.equals("cid")
					&& !key.equals("level") && !key.equals("uid") && !key.equals("server_utc_time") && !key.equals(ta_key) && !key.equals("ta_first_key")) {
				putString(eventJson, key, json.optString(key));
			}
		}
		addCommonProperties(eventJson, json);

		TDFirstEvent event = new TDFirstEvent(ta_key, eventJson);
		final String ta_first_key = json.optString("ta_first_key");
		if (ta_first_key != null) {
			String checkId = json.optString(ta_first_key);
			event.setFirstCheckId(checkId);
		}
		thinkingAnalyticsSDK.track(event);
	}

	/**
	 * When uid is missing or non-positive, it falls back to the numeric player id. A player id
	 * that does not parse leaves the original value. Example: no uid and player id "1234" give uid
	 * 1234. level, server_utc_time, coins and life are read with optInt, so they default to 0.
	 * hot_ver from the source wins over the stored one.
	 */
	private static void addCommonProperties(JSONObject target, JSONObject source) {
		if (source != null) {
			int uid = source.optInt("uid");
			if (uid <= 0) {
				String playerId = GameSupportLib.getPlayerId();
				if (playerId != null && playerId.length() > 0) {
					try {
						uid = Integer.parseInt(playerId);
					} catch (Exception io) {
					}
				}
			}
			putLong(target, "uid", uid);
			putString(target, "aly_ab_string", abTestString);
			putString(target, "platform", platformId);
			String aly_token = JSKRSdk.getUserId();
			if (!TextUtils.isEmpty(aly_token)) {
				putString(target, "user_aly_token", aly_token);
			}
			String appsflyer_token = JSAppsFlyer.getAppsflyerId();
			if (!TextUtils.isEmpty(appsflyer_token)) {
				putString(target, "user_appsflyer_token", appsflyer_token);
			}
			putString(target, "channel", source.optString("cid"));
			putLong(target, "level", source.optInt("level"));
			putLong(target, "server_utc_time", source.optInt("server_utc_time"));
			String hotVersion = source.optString("hot_ver");
			if (hotVersion == null || hotVersion.isEmpty()) {
				hotVersion = JSThinkData.hotVersion;
			}
			putString(target, "hot_ver", hotVersion);

			putLong(target, "coins", source.optInt("coins"));
			putLong(target, "life", source.optInt("life"));
		}

	}

	/**
	 * Builds a new object from the common properties of data and passes it to setSuperProperties
	 * on every tracked event. A null data argument skips this step.
	 */
	private static void applySuperProperties(final JSONObject data) {
		if (data != null) {
			JSONObject superInstence = createSuperPropertiesObject();
			addCommonProperties(superInstence, data);
			thinkingAnalyticsSDK.setSuperProperties(superInstence);
		}
	}

	public static String getAbTestString() {
		return abTestString != null ? abTestString : "";
	}

	/**
	 * type_id "3" marks local notifications, while trackNotificationClick uses "1".
	 */
	public static void onLocalNotification() {

		try {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("type_id", "3");
			onLogTriggerByKey(data, "notification_click");
		} catch (Exception e) {
		}
	}

	/**
	 * noti_id is preferred, then a positive numeric id. With neither, nothing is tracked. Example:
	 * {"id":42} gives noti_id "42". The SDK must be set; both callers guarantee that.
	 */
	private static void trackNotificationClick(String noti) {
        try {
            JSONObject json = new JSONObject(noti);
            String notificationId = json.optString("noti_id");
            if (TextUtils.isEmpty(notificationId)) {
                long id = json.optLong("id");
                if (id > 0) {
                    notificationId = String.valueOf(id);
                }
            }
            if (!TextUtils.isEmpty(notificationId)) {
                JSONObject eventJson = newJsonObject();
                putString(eventJson, "type_id", "1");
                putString(eventJson, "noti_id", notificationId);
                addCommonProperties(eventJson, json);
                thinkingAnalyticsSDK.track("notification_click", eventJson);
            }
        } catch (Exception e) {
        }
    }

	/**
	 * Converts the map to JSON and skips null values, then follows the same path as trackByTaKey
	 * with ta_key as the event name.
	 */
	public static void onLogTriggerByKey(HashMap<String, Object> data, String ta_key) {
		if (!disableReport) {
			if (thinkingAnalyticsSDK != null && data != null) {
				JSONObject eventJson = newJsonObject();
				for (Map.Entry<String, Object> entry : data.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					putObject(eventJson, key, value);
				}
				if (userIdCount < 3) {// not every id was available yet
					buildUserProperties();
				}
				trackEvent(eventJson, ta_key);
			}
		}
	}

	/**
	 * The event name comes from ta_key, and the once-only tracking is handled by trackFirstEvent.
	 */
	public static void onFirstLogTrigger(JSONObject json) {
		if (disableReport)
			return;
		if (thinkingAnalyticsSDK != null) {
			String key = json.optString("ta_key");
			LibLog.i("====>\u00a0TA log first key: " + key + ", " + json.toString());
			if (!TextUtils.isEmpty(key) && !disableReport) {
				if (userIdCount < 3) {// not every id was available yet
					buildUserProperties();
				}
				trackFirstEvent(json, key);
			}
		}
	}

	/**
	 * This method bypasses addCommonProperties. uid is set only when the player id parses as an
	 * integer, and hot_ver comes only from the stored value.
	 */
	public static void traceJSException(String msg, String ext) {
		if (disableReport)
			return;
		if (thinkingAnalyticsSDK != null) {
			JSONObject data = newJsonObject();
			putString(data, "msg_txt", msg);
			putString(data, "msg_ext", ext);
			putString(data, "platform", platformId);
			putString(data, "hot_ver", hotVersion);
			String playerId = GameSupportLib.getPlayerId();
			if (playerId != null && playerId.length() > 0) {
				try {
					int uid = Integer.parseInt(playerId);
					putLong(data, "uid", uid);
				} catch (Exception io) {
				}
			}

			thinkingAnalyticsSDK.track("js_exp", data);
		}
	}

	private static JSONObject createSuperPropertiesObject() {
		return newJsonObject();
	}

	private static JSONObject newJsonObject() {
		return new JSONObject();
	}

	/**
	 * The put helpers skip empty keys and ignore JSON errors. putString and putObject also skip
	 * null values, so the key is left out rather than stored as null.
	 */
	private static void putBoolean(JSONObject obj, String key, boolean value) {
		if (!TextUtils.isEmpty(key)) {
			try {
				obj.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	private static void putLong(JSONObject obj, String key, long value) {
		if (!TextUtils.isEmpty(key)) {
			try {
				obj.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	private static void putDouble(JSONObject obj, String key, double value) {
		if (!TextUtils.isEmpty(key)) {
			try {
				obj.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The float is widened to double before it is stored.
	 */
	private static void putFloat(JSONObject obj, String key, float value) {
		if (!TextUtils.isEmpty(key)) {
			try {
				obj.put(key, (double) value);
			} catch (Exception e) {
			}
		}
	}

	private static void putString(JSONObject obj, String key, String value) {
		if (!TextUtils.isEmpty(key) && value != null) {
			try {
				obj.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	private static void putObject(JSONObject obj, String key, Object value) {
		if (!TextUtils.isEmpty(key) && value != null) {
			try {
				obj.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns an empty string before init or when the SDK has no id.
	 */
	public static String getTADeviceId() {
		if (thinkingAnalyticsSDK != null) {
			String deviceId = thinkingAnalyticsSDK.getDeviceId();
			return deviceId != null ? deviceId : "";
		}
		return "";
	}

	public static String getTADistinctId() {
		if (thinkingAnalyticsSDK != null) {
			String distinctId = thinkingAnalyticsSDK.getDistinctId();
			return distinctId != null ? distinctId : "";
		}
		return "";
	}

	/**
	 * Only the first call does anything. aid is read before buildUserProperties because the Amazon
	 * branch uses it. From sharedInstance onward the SDK field is non-null, so logFcmNotification
	 * tracks directly instead of queuing.
	 */
	public static void initSDK(Context context, String serverUrl, String appId) {
		if (thinkingAnalyticsSDK != null) {
			return;
		}
		aid = DeviceInfoUtils.getAId(context);
		versionCode = DeviceInfoUtils.getVersionCode(context);
		LibLog.i("====>\u00a0ThinkingAnalyticsSDK Instance : " + appId + ", " + serverUrl);
		thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId, serverUrl);
		final JSONObject props = buildUserProperties();
		// The worker makes up to three attempts 100 ms apart and then sets up auto-tracking with
		// the last result. Either branch ends by parsing the pending A/B string and replaying the
		// queued notifications.
		if (userIdCount < 3) {// not every id was available yet, retry in background
			BaseThreadHelper.runInWorkThreadPool(new RunWrapper(new Runnable() {
				@Override
				public void run() {

					JSONObject desObject = null;
					for (int i = 0; i < 3; i++) {
						desObject = buildUserProperties();
						if (userIdCount >= 3) {
							break;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException exception) {
						}
					}
					if (desObject != null) {
						setupAutoTrack(desObject);
					}
                    parseAbTestString(pendingAbTestString);
					replayPendingNotifications();
				}
			}));
		} else {
			setupAutoTrack(props);
			parseAbTestString(pendingAbTestString);
			replayPendingNotifications();
		}
	}

	/** Tracks the notification clicks queued before init. */
	private static void replayPendingNotifications() {
		try {
			if (pendingNotifications != null && !pendingNotifications.isEmpty()) {
				for (String noti : pendingNotifications) {
					trackNotificationClick(noti);
				}
				// Clearing the list keeps a later replay from sending the same clicks again.
				pendingNotifications.clear();
			}
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * The elapsed time is sent as a string in msg_txt, with platform added but none of the common
	 * properties.
	 */
	public static void traceLuaInitUseTime(long time) {
		if (disableReport) return;
		if (thinkingAnalyticsSDK != null) {
			JSONObject data = newJsonObject();
			putString(data, "msg_txt", String.valueOf(time));
			putString(data, "platform", platformId);

			if(thinkingAnalyticsSDK != null){
				thinkingAnalyticsSDK.track("lua_init_use_time", data);
			}
		}
	}
}
