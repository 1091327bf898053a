/*
 * Stand-in for the AppsFlyer Android SDK's AppsFlyerLib (the SDK ships only as an AAR): init keeps
 * the dev key and the conversion listener; start hands the conversion listener and the deep-link
 * listener what the app was opened with (the data Uri of the starting Activity's Intent); the
 * AppsFlyer UID is made once per install and kept in SharedPreferences; logEvent keeps and prints
 * each event instead of sending it.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The AppsFlyer entry point: attribution at start, deep links, the install's UID and in-app events. */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final String PREFS = "appsflyer_stand_in";
    private static final String KEY_UID = "af_uid";
    private static final String[] DEEP_LINK_KEYS = {"deep_link_value", "af_sub1", "af_sub2", "af_sub3"};

    private final List<Map<String, Object>> loggedEvents = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private String uid;
    private String customerUserId;
    private String androidIdData;
    private String outOfStore;
    private boolean tcfDataCollection;
    private boolean collectAndroidId;
    private boolean collectImei;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Keeps the dev key and the listener that start hands the conversion data to. */
    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        getAppsFlyerUID(context);
        System.out.println("[AppsFlyer] init devKey=" + devKey + " uid=" + uid);
        return this;
    }

    /**
     * Delivers the conversion data (Non-organic with media_source/campaign from the Uri's "pid"
     * and "c" when the starting Activity's Intent has a data Uri with a "pid", else Organic) and
     * the deep link (FOUND with that Uri's deep_link_value and af_sub1..3, else NOT_FOUND).
     */
    public void start(Context context) {
        AppsFlyerConversionListener conversion;
        DeepLinkListener deepLink;
        synchronized (this) {
            if (devKey == null) {
                System.out.println("[AppsFlyer] start before init: ignored");
                return;
            }
            conversion = conversionListener;
            deepLink = deepLinkListener;
            System.out.println("[AppsFlyer] start uid=" + getAppsFlyerUID(context) + " customerUserId="
                    + customerUserId + " tcf=" + tcfDataCollection + " outOfStore=" + outOfStore
                    + " collectAndroidId=" + collectAndroidId + " androidId=" + androidIdData
                    + " collectImei=" + collectImei);
        }
        Uri uri = openingUri(context);
        if (conversion != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            String mediaSource = uri != null ? uri.getQueryParameter("pid") : null;
            if (mediaSource != null) {
                data.put("af_status", "Non-organic");
                data.put("media_source", mediaSource);
                String campaign = uri.getQueryParameter("c");
                if (campaign != null) {
                    data.put("campaign", campaign);
                }
            } else {
                data.put("af_status", "Organic");
            }
            System.out.println("[AppsFlyer] conversion data " + data);
            conversion.onConversionDataSuccess(data);
        }
        if (deepLink != null) {
            DeepLinkResult result;
            if (uri != null) {
                Map<String, String> values = new HashMap<>();
                for (String key : DEEP_LINK_KEYS) {
                    String value = uri.getQueryParameter(key);
                    if (value != null) {
                        values.put(key, value);
                    }
                }
                result = new DeepLinkResult(new DeepLink(values, false), DeepLinkResult.Status.FOUND);
            } else {
                result = new DeepLinkResult(null, DeepLinkResult.Status.NOT_FOUND);
            }
            System.out.println("[AppsFlyer] deep link " + result);
            deepLink.onDeepLinking(result);
        }
    }

    /** The data Uri of the Intent that started the Activity, or null (also for opaque Uris). */
    private static Uri openingUri(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Intent intent = ((Activity) context).getIntent();
        Uri uri = intent != null ? intent.getData() : null;
        return uri != null && uri.isHierarchical() ? uri : null;
    }

    /** The install's UID, made on first use and kept; null while no context has been given. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null && context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Long.toHexString(new Random().nextLong());
                prefs.edit().putString(KEY_UID, uid).apply();
            }
        }
        return uid;
    }

    public synchronized void subscribeForDeepLink(DeepLinkListener listener) {
        this.deepLinkListener = listener;
    }

    /** Keeps and prints the event with the customer user id at the time. */
    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event_name", eventName);
        event.put("event_values", eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues));
        event.put("customer_user_id", customerUserId);
        loggedEvents.add(event);
        System.out.println("[AppsFlyer] logEvent " + event);
    }

    /** Stand-in hook: the events logged so far, each {event_name, event_values, customer_user_id}. */
    public synchronized List<Map<String, Object>> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    public synchronized void enableTCFDataCollection(boolean enable) {
        this.tcfDataCollection = enable;
    }

    public synchronized void setOutOfStore(String store) {
        this.outOfStore = store;
    }

    public synchronized void setCollectAndroidID(boolean collect) {
        this.collectAndroidId = collect;
    }

    public synchronized void setCollectIMEI(boolean collect) {
        this.collectImei = collect;
    }

    public synchronized void setAndroidIdData(String androidId) {
        this.androidIdData = androidId;
    }

    public synchronized void setCustomerUserId(String id) {
        this.customerUserId = id;
    }
}
