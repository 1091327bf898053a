/*
 * Stand-in for the ThinkingData Android SDK 2.x's ThinkingAnalyticsSDK (the SDK ships only as an
 * AAR): instead of uploading to the server URL, it keeps and prints (System.out) each event and
 * user property it receives. The device id is made once per install and kept in
 * SharedPreferences; the distinct id is the login id once login(..) is called, else the device id.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** One analytics instance per app id: tracks events with the super properties and keeps user properties. */
public class ThinkingAnalyticsSDK {

    /** The kinds of events the SDK can record by itself. */
    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END,
        APP_CRASH
    }

    private static final String PREFS = "thinkingdata_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_INSTALL_TRACKED = "install_tracked";
    private static final String KEY_FIRST_PREFIX = "first_event:";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private final SharedPreferences prefs;
    private final String deviceId;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private final List<JSONObject> trackedEvents = new ArrayList<>();
    private String accountId;
    private boolean autoTrackEnabled;

    private ThinkingAnalyticsSDK(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        this.deviceId = id;
    }

    /** Returns the instance for appId, making it on first use. */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        synchronized (INSTANCES) {
            ThinkingAnalyticsSDK instance = INSTANCES.get(appId);
            if (instance == null) {
                instance = new ThinkingAnalyticsSDK(context);
                INSTANCES.put(appId, instance);
                System.out.println("[ThinkingData] instance appId=" + appId + " serverUrl=" + serverUrl
                        + " deviceId=" + instance.deviceId);
            }
            return instance;
        }
    }

    public synchronized void track(String eventName) {
        track(eventName, null);
    }

    /** Keeps the event with the super properties under its own properties, and prints it. */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = copy(superProperties);
        putAll(merged, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("distinct_id", getDistinctId());
            event.put("account_id", accountId == null ? JSONObject.NULL : accountId);
            event.put("properties", merged);
        } catch (JSONException ignored) {
            // keys are non-null, so put can't fail
        }
        trackedEvents.add(event);
        System.out.println("[ThinkingData] track " + event);
    }

    /** Tracks the event only if it was not tracked before for its check id (the device id if none). */
    public synchronized void track(TDFirstEvent event) {
        String checkId = event.getFirstCheckId();
        if (checkId == null || checkId.isEmpty()) {
            checkId = deviceId;
        }
        String key = KEY_FIRST_PREFIX + event.getEventName() + ":" + checkId;
        if (prefs.getBoolean(key, false)) {
            System.out.println("[ThinkingData] first event " + event.getEventName()
                    + " already tracked for " + checkId);
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        track(event.getEventName(), event.getProperties());
    }

    /** Sets each property that has no value yet; properties already set keep their value. */
    public synchronized void user_setOnce(JSONObject properties) {
        if (properties == null) {
            return;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                try {
                    userProperties.put(key, properties.opt(key));
                } catch (JSONException ignored) {
                    // key is non-null
                }
            }
        }
        System.out.println("[ThinkingData] user_setOnce " + properties + " -> " + userProperties);
    }

    /** Adds the properties to those sent with every later event. */
    public synchronized void setSuperProperties(JSONObject properties) {
        putAll(superProperties, properties);
        System.out.println("[ThinkingData] super properties " + superProperties);
    }

    public synchronized void login(String loginId) {
        accountId = loginId;
        System.out.println("[ThinkingData] login " + loginId);
    }

    public synchronized void logout() {
        System.out.println("[ThinkingData] logout " + accountId);
        accountId = null;
    }

    /**
     * Records the install (once per install) and the start when those types are asked for; the
     * first call only, so the start is not counted twice.
     */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        System.out.println("[ThinkingData] auto track " + eventTypes);
        if (autoTrackEnabled || eventTypes == null) {
            return;
        }
        autoTrackEnabled = true;
        if (eventTypes.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean(KEY_INSTALL_TRACKED, false)) {
            prefs.edit().putBoolean(KEY_INSTALL_TRACKED, true).apply();
            track("ta_app_install");
        }
        if (eventTypes.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start");
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public synchronized String getDistinctId() {
        return accountId != null ? accountId : deviceId;
    }

    /** Stand-in hook: the events tracked so far, each {event, distinct_id, account_id, properties}. */
    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    /** Stand-in hook: a copy of the user properties set so far. */
    public synchronized JSONObject getUserProperties() {
        return copy(userProperties);
    }

    private static JSONObject copy(JSONObject source) {
        JSONObject target = new JSONObject();
        putAll(target, source);
        return target;
    }

    private static void putAll(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException ignored) {
                // key is non-null
            }
        }
    }
}
