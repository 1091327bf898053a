/*
 * Static facade for the analysis SDK: every method forwards to the AnalysisController singleton or
 * reads and writes its shared state object. The four event methods share one path: send the
 * pending timestamp event if the controller asks for it, drop keys the controller has disabled,
 * encode any payload with EventBuilder, build a high-priority PendingEvent with the method's mode,
 * and queue it with addEvent. The AF and Firebase ids are stored in state fields when the
 * controller is not yet initialized. Custom extras live in a lazily created concurrent map in that
 * state.
 */
package com.zaltavik.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.Logger;

import callback.AnalysisListener;

import app.constants.HttpConstants;
import app.context.AnalysisController;
import core.internal.analysis.level.ALYEventLevel;

import data.DataListener;

import prefs.GaidProvider;

import pending.EventBuilder;
import pending.PendingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalysisSdk {
    public AnalysisSdk() {
    }

    /**
     * Passes isLogEnable as true; initSdkWithFlag lets the caller choose but never takes a listener.
     */
    public static void initSdk(Context context, String appId, String agentId, SdkInitListener listener) {
        AnalysisController.getInstance().init(context, appId, agentId, true, listener);
    }

    /**
     * Same init as initSdk, but with the caller's log flag and no SdkInitListener to notify.
     */
    public static void initSdkWithFlag(Context context, String appId, String agentId, boolean isLogEnable) {
        AnalysisController.getInstance().init(context, appId, agentId, isLogEnable, null);
    }

    /**
     * Equivalent to initSdk with a null listener.
     */
    public static void initSdkDefault(Context context, String appId, String agentId) {
        AnalysisController.getInstance().init(context, appId, agentId, true, null);
    }

    /**
     * Called once the SDK config is older than its lifetime: stamps the refresh time and fetches the
     * config again; a failed fetch keeps the one there is.
     */
    public static void onConfigExpired() {
        AnalysisController.getInstance().refreshTimestamp();
        AnalysisController.getInstance().refreshSdkConfig();
    }

    public static boolean isInitialized() {
        return AnalysisController.getInstance().isInitialized();
    }

    public static void setCustomerId(String customerId) {
        AnalysisController.getInstance().setCustomerId(customerId);
    }

    public static String getCustomerId() {
        return AnalysisController.getInstance().getCustomerId();
    }

    public static void getUserAdLayerData(UserAdLayerDataListener listener) {
        AnalysisController.getInstance().registerUserAdLayerListener(listener);
    }

    public static void getPayUserLayerData(PayUserLayerDataListener listener) {
        AnalysisController.getInstance().registerPayUserLayerListener(listener);
    }

    public static void getConversionData(String key, AFConversionDataResultListener listener) {
        AnalysisController.getInstance().getConversionData(key, listener);
    }

    public static void getConversionData(Map<String, Object> map, AFConversionDataResultListener listener) {
        AnalysisController.getInstance().fetchConversionData(map, listener);
    }

    public static void fetchData(Map<String, Object> map, DataListener listener) {
        AnalysisController.getInstance().fetchData(map, listener);
    }

    public static void registerKeyedDataCallback(String key, DataListener listener) {
        AnalysisController.getInstance().registerDataListener(key, listener);
    }

    public static void registerKeyedCallback(String key, AnalysisListener listener) {
        AnalysisController.getInstance().registerEventListener(key, listener);
    }

    /**
     * An empty id is logged and dropped. Before init the id is only stored in state.afId, and a
     * later call before init replaces it; after init it is sent at once through sendAFId.
     */
    public static void setAFId(String afId) {
        if (TextUtils.isEmpty(afId)) {
            Logger.error("afId  is empty ");
        } else {
            if (!AnalysisController.getInstance().isInitialized()) {
                Logger.debug(" will auto call setAFid after init");
                AnalysisController.getInstance().getState().afId = afId;
            } else {
                AnalysisController.getInstance().sendAFId(afId);
            }

        }
    }

    /**
     * Follows the same three cases as setAFId, using state.firebaseId and sendFirebaseId.
     */
    public static void setFirebaseId(String firebaseId) {
        if (TextUtils.isEmpty(firebaseId)) {
            Logger.error("firebaseId is empty ");
        } else {
            if (!AnalysisController.getInstance().isInitialized()) {
                Logger.debug(" will auto call toSendFirebaseId after init");
                AnalysisController.getInstance().getState().firebaseId = firebaseId;
            } else {
                AnalysisController.getInstance().sendFirebaseId(firebaseId);
            }

        }
    }

    /**
     * Registers under the empty key, so it is the same as registerKeyedCallback("", listener).
     */
    public static void registerListener(AnalysisListener listener) {
        AnalysisController.getInstance().registerEventListener("", listener);
    }

    /**
     * The payload is the current time in milliseconds as a decimal string, e.g. "1700000000000",
     * sent with MODE_VALUE like a valued event.
     */
    public static void sendTimestampEvent() {
        String value = "" + System.currentTimeMillis();
        String encoded = EventBuilder.encode(value);
        PendingEvent event = EventBuilder.createEvent(HttpConstants.EVENT_TIMESTAMP, ALYSDKConstant.MODE_VALUE, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
        AnalysisController.getInstance().addEvent(event);
        // Called after addEvent, so the controller hears about the send only once the event is
        // queued.
        AnalysisController.getInstance().onTimestampEventSent();
    }

    public static void logEvent(String key) {
        // The pending timestamp event goes out before the enabled check, so even a call with a
        // disabled key can trigger it.
        if (AnalysisController.getInstance().isTimestampEventPending()) {
            sendTimestampEvent();
        }

        if (!AnalysisController.getInstance().isEventEnabled(key)) {
            return;
        }

        if (ALYSDKConstant.debugLog) {
            Logger.debug("logEvent key: " + key);
        }

        // Events without a value use MODE_EVENT and a null payload.
        PendingEvent event = EventBuilder.createEvent(key, ALYSDKConstant.MODE_EVENT, ALYEventLevel.ALYEventLevel_High_Prority, null);
        AnalysisController.getInstance().addEvent(event);
    }

    public static void logEventWithValue(String key, String value) {
        if (AnalysisController.getInstance().isTimestampEventPending()) {
            sendTimestampEvent();
        }

        if (!AnalysisController.getInstance().isEventEnabled(key)) {
            return;
        }

        // A null or empty value keeps this empty payload and is still sent; a non-empty value
        // whose encoding comes back empty drops the whole event. Example: logEventWithValue("k",
        // null) queues "k" with payload "" and MODE_VALUE.
        String encoded = "";

        if (!TextUtils.isEmpty(value)) {
            encoded = EventBuilder.encode(value);
            if (TextUtils.isEmpty(encoded)) {
                return;
            }
        }

        if (ALYSDKConstant.debugLog) {
            Logger.debug("logEvent key: " + key + ", value: " + value);
        }

        PendingEvent event = EventBuilder.createEvent(key, ALYSDKConstant.MODE_VALUE, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
        AnalysisController.getInstance().addEvent(event);
    }

    public static void logEventMap(String key, Map<String, String> value) {
        // Wraps the single map in a one-element list and takes the list path, so the event uses
        // MODE_LIST; a null map becomes a list holding one null.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(value);
        AnalysisSdk.logEventList(key, list);
    }

    public static void logEventList(String key, List<Map<String, String>> value) {
        if (AnalysisController.getInstance().isTimestampEventPending()) {
            sendTimestampEvent();
        }
        if (!AnalysisController.getInstance().isEventEnabled(key)) {
            return;
        }

        // A null list is not rejected: whatever encodeList returns for it is sent. Only a non-null
        // list whose encoding is empty is dropped.
        String encoded = EventBuilder.encodeList(value);
        if (value != null && TextUtils.isEmpty(encoded)) {
            return;
        }

        if (ALYSDKConstant.debugLog) {
            Logger.debug("logEvent key: " + key + ", value: " + value);
        }

        PendingEvent event = EventBuilder.createEvent(key, ALYSDKConstant.MODE_LIST, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
        AnalysisController.getInstance().addEvent(event);
    }

    public static void count(String key) {
        if (AnalysisController.getInstance().isTimestampEventPending()) {
            sendTimestampEvent();
        }
        if (!AnalysisController.getInstance().isEventEnabled(key)) {
            return;
        }

        // A count always sends the encoded "1" with MODE_COUNT and a device timestamp; a null
        // encoding drops it.
        String encoded = EventBuilder.encode("1");
        if (encoded == null) {
            return;
        }

        PendingEvent event = EventBuilder.createEvent(key, ALYSDKConstant.MODE_COUNT, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
        // Only count stamps the event here with DeviceUtils.getTime(); the other event methods
        // leave the timestamp as createEvent built it.
        event.timestamp = DeviceUtils.getTime();
        AnalysisController.getInstance().addEvent(event);
    }

    /**
     * A null or empty map is ignored. Entries are merged with putAll, so existing keys are
     * overwritten and others kept; ConcurrentHashMap rejects null keys and values, so such an
     * entry makes putAll throw NullPointerException.
     */
    public static void setExtra(Map<String, String> extra) {
        if ((extra != null) && (extra.size() != 0)) {
            if (AnalysisController.getInstance().getState().extras == null) {
                AnalysisController.getInstance().getState().extras = new ConcurrentHashMap<String, String>();
            }
            AnalysisController.getInstance().getState().extras.putAll(extra);
        }
    }

    /**
     * Returns the map held in the controller's state itself, creating it first if needed, so
     * changes the caller makes to it change the extras directly.
     */
    public static Map<String, String> getExtraMap() {
        if (AnalysisController.getInstance().getState().extras == null) {
            AnalysisController.getInstance().getState().extras = new ConcurrentHashMap<String, String>();
        }
        return AnalysisController.getInstance().getState().extras;
    }

    /**
     * Empties the map but keeps the same object, so a map returned earlier by getExtraMap stays
     * attached to the state.
     */
    public static void clearExtra() {
        if (AnalysisController.getInstance().getState().extras != null) {
            AnalysisController.getInstance().getState().extras.clear();
        }
    }

    /**
     * Any Throwable from the device lookup is swallowed and "" is returned instead; getDid below
     * does the same.
     */
    public static String getAid(Context context) {
        String aid = "";
        try {
            aid = DeviceUtils.getAndroidId(context);
        } catch (Throwable t) {
        }
        return aid;
    }

    public static String getDid(Context context) {
        String identifyId = "";
        try {
            identifyId = DeviceUtils.getDeviceId(context);
        } catch (Throwable t) {
        }
        return identifyId;
    }

    public static String getOpenId() {
        return DeviceUtils.getOpenId();
    }

    /**
     * Initializes GaidProvider with the given context before the first read; with no initialized
     * provider and a null context it returns "" without a lookup.
     */
    public static String getOpenId(Context context) {
        if (GaidProvider.isInitialized()) {
            return getOpenId();
        }
        if (context != null) {
            GaidProvider.init(context);
            return getOpenId();
        }
        return "";
    }

    public static String getProductId() {
        return AnalysisController.getInstance().getState().productId;
    }

    public static String getUserId() {
        return AnalysisController.getInstance().getState().userId;
    }

    /**
     * Sets the shared debugLog flag, which gates the debug log lines in ALYLogin and in the event
     * methods here.
     */
    public static void enalbeDebugMode(boolean enable) {
        ALYSDKConstant.debugLog = enable;
    }

    /**
     * Inverts the controller flag: true means privacy information may still be accessed.
     */
    public static boolean getAccessPrivacyInformation() {
        return !AnalysisController.getInstance().isPrivacyAccessDisabled();
    }

    public static void disableAccessPrivacyInformation() {
        AnalysisController.getInstance().disablePrivacyAccess();
    }

    /**
     * Forwards to requestUserId; unregistGetUserIdListener removes the same listener object.
     */
    public static void registGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().requestUserId(listener);
    }

    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().removeUserIdListener(listener);
    }

}
