/*
 * Process-wide singleton that starts an analytics SDK, resolves a user id and routes events to a
 * database-backed dispatcher. init opens the event database and hands off to initInternal.
 * initInternal resets stored send states, checks the network, fetches the campaign config (kept by
 * saveSdkConfig in SessionState.sdkConfig) and then the device id. InitCallback then takes the
 * user id from memory, from prefs or from a network request. setUserId sets the initialized flag
 * that addEvent checks: events that arrive earlier wait in pendingEvents and are replayed by
 * afterGetUserIdSuccess. Callers waiting for the user id sit in userIdListeners until one success
 * or failure notice clears them.
 */
package app.context;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalysisSdk;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.SdkInitListener;
import com.zaltavik.analysis.utils.CacheUtils;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.MapUtils;
import com.peldetro.network.NetworkUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseSdkContext;
import app.constants.HttpConstants;
import app.db.dispatch.EventDispatcher;
import app.db.dispatch.EventDispatcherImpl;
import app.db.order.DbOrderType;
import app.http.AnalyticsFacade;
import app.http.ResultCallback;
import app.network.NetworkManager;
import app.tracker.core.impl.TrackingManagerImpl;
import data.DataListener;
import event.EventFactory;
import event.EventRecord;
import event.EventType;
import pending.EventBuilder;
import pending.PendingEvent;
import prefs.GaidProvider;
import result.ResultListener;
import session.SessionCallback;
import tracking.TrackingCallback;
import tracking.TrackingManager;

public class AnalysisController implements SessionCallback, TrackingCallback {
    /**
     * Upper bound for pendingEvents: once the buffer holds more than this, addEvent drops the
     * seven oldest entries before adding.
     */
    private static final int MAX_PENDING_COUNT = 512;
    private Context appContext;
    private SdkInitListener initListener;
    /**
     * Shared mutable state: written by init, InitCallback, setUserId and saveSdkConfig, and read
     * by other classes through getState().
     */
    private SessionState state = new SessionState();
    private EventDispatcher eventSender = new EventDispatcherImpl();
    private AnalyticsFacade requestManager;
    private TrackingManager sessionTracker = new TrackingManagerImpl();
    private Handler workHandler;
    /**
     * Set to true only by setUserId with a non-empty id, and back to false on a failed id or a
     * thrown init. addEvent, isExpired and the early return in init depend on it.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Copy-on-write list, so the notify loops iterate over a snapshot while registration and
     * removal happen under the list's own lock.
     */
    private List<GetUerIdListener> userIdListeners = new CopyOnWriteArrayList();
    /**
     * Holds events given to addEvent before initialization; it is drained in arrival order once a
     * user id is known.
     */
    private Vector<PendingEvent> pendingEvents = new Vector(10);
    /**
     * Time of the last onTrack call that was accepted; zero means none yet, so the first call
     * always passes.
     */
    private long lastCallTime;
    private boolean disablePrivacyAccess;
    /**
     * Volatile because it is flipped once by onTimestampEventSent and may be read from other
     * threads.
     */
    private volatile boolean timestampEventPending = true;
    private AFConversionDataResultListener conversionListener;

    /**
     * Starts a new unnamed thread on each call, so cache warm-up never blocks initInternal.
     */
    private void initUtilsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheUtils.warmUp(AnalysisController.this.appContext);
            }
        }).start();
    }

    private void resetSendStates() {
        // Rewrites every events-table row whose sendState is not '1' or whose failtime is not zero
        // to sendState '1' and failtime 0. The statement is queued through the dispatcher like any
        // other record.
        EventRecord event = EventFactory.createSqlRecord("UPDATE " + HttpConstants.TABLE_EVENTS + " set sendState='1',failtime=0 WHERE sendState!='1' OR failtime!=0", DbOrderType.ALYDBOrderTypeResetSendState);
        sendEvent(event);
    }

    //sdk config
    private Map<String, JSONObject> parseJsonMap(String json) {
        // Turns a JSON object whose values are objects, or strings holding objects, into a map.
        // Empty input gives an empty map. A bad outer document gives whatever keys were read
        // before the failure.
        Map<String, JSONObject> result = new ConcurrentHashMap<String, JSONObject>();
        if (TextUtils.isEmpty(json)) {
            return result;
        }

        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                // Re-parsing the value's text accepts both a nested object and a string containing
                // one. With {"a":{"enable":"1"},"b":"x"}, key a is kept and b is skipped after its
                // parse error.
                String v = object.get(key).toString();
                try {
                    JSONObject jsonObject = new JSONObject(v);

                    result.put(key, jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Accepts names of 1 to 128 characters, all printable ASCII (32 to 126). "page view" passes; a
     * 129-character name, or one holding a tab (9) or an accented letter, fails.
     */
    private boolean isValidKey(String eventName) {

        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        // 校验key长度（最多128字符）和非法字符
        int keyLength = eventName.length();
        if (keyLength > 128) {
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("the key's length: " + keyLength);
            }
            return false;
        }
        char[] keyChar = eventName.toCharArray();
        for (char c : keyChar) {
            if (c < 32 || c >= 127) {
                if (ALYSDKConstant.DEBUG) {
                    Logger.debug("the key invalid char: " + c);
                }
                return false;
            }
        }
        return true;

    }

    /**
     * Receives the device id from DeviceUtils.fetchDeviceId and then resolves the user id. It
     * looks first in memory, then in prefs, then asks the server.
     */
    class InitCallback implements DeviceUtils.IdCallback {
        private SdkInitListener listener;

        public InitCallback(SdkInitListener listener) {
            this.listener = listener;
        }

        /**
         * Runs once a user id exists. It re-sends the channel, advertiser, AF and Firebase values
         * stored in state before init, runs background init tasks, and replays buffered events.
         */
        private void afterGetUserIdSuccess() {
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("===> afterGetUserIdSuccess");
            }
            if (!TextUtils.isEmpty(state.channelId)) {
                setChannelId(state.channelId);
            }

            if (!TextUtils.isEmpty(state.advertiserId)) {
                setAdvertiserId(state.advertiserId);
            }

            // The AF and Firebase ids set before init are sent now.
            if (!TextUtils.isEmpty(state.afId)) {
                sendAFId(state.afId);
            }
            if (!TextUtils.isEmpty(state.firebaseId)) {
                sendFirebaseId(state.firebaseId);
            }

            // The app listener's background callback and the config-expiry check run only when
            // DeviceUtils allows init tasks for this context.
            if (DeviceUtils.canRunInitTasks(appContext)) {

                if (null != listener) {
                    String refferer = GaidProvider.getString(HttpConstants.KEY_RECEIVE_REFERRER);
                    String userid = state.userId;
                    if (ALYSDKConstant.DEBUG) {
                        Logger.debug("===> SQL_KEY_RECEIVE_REFFER: " + refferer);
                        Logger.debug("===> userId: " + userid);
                    }
                    listener.doBackgroundOnInting(refferer, userid);
                }
                // isExpired also stamps the refresh time when none is stored yet, so a first run
                // reports expired exactly once.
                if (isExpired()) {
                    AnalysisSdk.onConfigExpired();
                }
            }

            if (pendingEvents.size() > 0) {
                try {
                    // The buffer is copied and cleared before replaying. Any event that addEvent
                    // re-buffers, because initialized is still false, lands in the emptied buffer
                    // instead of the loop's copy.
                    Vector<PendingEvent> events = new Vector<PendingEvent>(pendingEvents);
                    pendingEvents.clear();
                    // Taking from the head of the copy keeps the original order: buffered events
                    // e1, e2, e3 are handed to addEvent as e1, e2, e3.
                    for (int i = events.size(); i > 0; --i) {
                        addEvent(events.remove(0));

                    }
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void onResult(String userId) {
            // The device id is recorded before any user-id branch, so it is set even when the
            // user-id lookup fails.
            state.deviceId = userId;

            // An id already in memory skips prefs and the network entirely. setUserId is not
            // called on this path.
            if (!TextUtils.isEmpty(getInstance().getState().userId)) {
                afterGetUserIdSuccess();
                return;
            }
            if (!GaidProvider.isInitialized()) {
                GaidProvider.init(getInstance().getContext());
            }
            // A user id persisted by an earlier setUserId is reused. It goes through setUserId so
            // that listeners and the initialized flag are updated.
            String cachedUserId = GaidProvider.getString(HttpConstants.KEY_USER_ID);
            if (!TextUtils.isEmpty(cachedUserId)) {
                getInstance().setUserId(cachedUserId, "");
                afterGetUserIdSuccess();
                return;
            }

            // Both outcomes call finishUserIdRequest first. Every failure path ends in setUserId
            // with an empty id, which reports failure and keeps initialized false.
            requestManager.requestUserId(new ResultCallback() {

                @Override
                public void onSuccess(String result, int resultCode) {
                    if (ALYSDKConstant.DEBUG) {
                        Logger.debug("UserId onHttpRequestCompleted: " + result);
                    }

                    requestManager.finishUserIdRequest();

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            boolean succ = obj.getBoolean(HttpConstants.JSON_SUCCESS);
                            if (succ) {
                                String userId = obj.getString(HttpConstants.JSON_USER_ID);
                                Context context = getInstance().getContext();
                                // The broadcast is limited to this app's own package by
                                // setPackage.
                                context.sendBroadcast(
                                        new Intent(HttpConstants.ACTION_USER_ID)
                                                .setPackage(context.getPackageName())
                                                .putExtra(HttpConstants.EXTRA_USER_ID, userId)
                                );
                                if (!GaidProvider.isInitialized()) {
                                    GaidProvider.init(context);
                                }
                                int code = obj.getInt(HttpConstants.JSON_CODE);
                                // The stored status is "1" only when the response code is 200; any
                                // other code stores "0".
                                GaidProvider.putString(HttpConstants.KEY_USER_ID_STATUS, code == 200 ? "1" : "0");
                                AnalysisSdk.logEventWithValue(HttpConstants.EVENT_USER_ID, HttpConstants.VALUE_SUCCESS);
                                getInstance().setUserId(userId, "");
                                afterGetUserIdSuccess();
                            } else {
                                // A response whose success flag is false is reported as a failed
                                // id, together with a failure event.
                                getInstance().setUserId("", "json has error");
                                AnalysisSdk.logEventWithValue(HttpConstants.EVENT_USER_ID, HttpConstants.VALUE_FAIL);
                            }
                        } catch (Exception e) {
                            getInstance().setUserId("", "json has error : " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        getInstance().setUserId("", "empty response");
                    }
                }

                @Override
                public void onError(String result, int resultCode) {
                    requestManager.finishUserIdRequest();
                    if (ALYSDKConstant.DEBUG) {
                        Logger.debug("UserId onHttpRequestFail: " + result);
                    }
                    getInstance().setUserId("", result);
                }
            });
        }
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final AnalysisController INSTANCE = new AnalysisController();
    }

    private AnalysisController() {

    }

    public static final AnalysisController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs after init has opened the database. The order is: refresh constants, warm caches, queue
     * the send-state reset, set up networking, load privacy and refresh state, then fetch the
     * config. Without a network, the user id fails with "no network" and the rest is skipped.
     */
    private void initInternal(final SdkInitListener internalListener) {

        if (!HttpConstants.refreshValues()) {
            Logger.debug("freshValues failed, exist empty values.");
        }

        // Warm up utility caches asynchronously
        initUtilsAsync();
        resetSendStates();

        if (!NetworkManager.getInstance().isInitialized()) {
            NetworkManager.getInstance().init(appContext);
        }

        // Privacy access counts as disabled if disablePrivacyAccess ran in this process or in an
        // earlier run that persisted the flag.
        state.privacyAccessDisabled = disablePrivacyAccess || GaidProvider.getInt(HttpConstants.KEY_DISABLE_PRIVACY) == 1;

        if (ALYSDKConstant.DEBUG) {
            Logger.debug("===> xxx customerid: " + state.customerId);
            Logger.debug("===> xxx customerid: " + state.customerId);
            Logger.debug("===> xxx disableAccessPrivacyInfo: " + disablePrivacyAccess);
            Logger.debug("===> xxx disableAccessPrivacyInfo: " + disablePrivacyAccess);
        }
        state.deviceState = DeviceUtils.getDeviceState(appContext);

        state.lastRefreshTime = GaidProvider.getLong(HttpConstants.KEY_REFRESH_TIME);

        if (!TextUtils.isEmpty(GaidProvider.getString(HttpConstants.KEY_CI))) {
            GaidProvider.migrateKey(HttpConstants.KEY_CI, "_CI");
        }

        sessionTracker.update();
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }

        if (!isNetworkAvailable()) {
            getInstance().setUserId("", "no network");
            if (null != internalListener) {
                internalListener.doSomethingAfterInit(false, "no network");
            }
            return;
        }

        // 调用定制化的接口数据
        requestManager.requestCampaignData(new ResultCallback() {
            @Override
            public void onSuccess(String result, int resultCode) {
                requestManager.clearCampaignTask();
                getInstance().saveSdkConfig(result);
                DeviceUtils.fetchDeviceId(appContext, new InitCallback(internalListener));
            }

            @Override
            public void onError(String result, int resultCode) {
                requestManager.clearCampaignTask();
                DeviceUtils.fetchDeviceId(appContext, new InitCallback(internalListener));

            }
        });
    }

    /**
     * Binds the application context and starts the worker looper. Any Throwable is swallowed, so a
     * failure here leaves the controller uninitialized rather than crashing the host app.
     */
    private void initialize(final Context context) {
        try {

            appContext = context.getApplicationContext();
            BaseSdkContext.baseContext = appContext;

            // A retried init keeps the looper thread of the first attempt.
            if (workHandler == null) {
                HandlerThread thread = new HandlerThread("analysis_controller");

                thread.start();

                workHandler = new Handler(thread.getLooper());
            }

            sessionTracker.setCallback(this);


            if (!GaidProvider.isInitialized()) {
                GaidProvider.init(appContext);
            }

        } catch (Throwable ignored) {
            //忽略初始化异常，不要上报
        }

    }

    /** Fetches the SDK config again with the controller's request manager; a failed fetch keeps the one there is. */
    public void refreshSdkConfig() {
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.requestCampaignData(new ResultCallback() {
            @Override
            public void onSuccess(String result, int resultCode) {
                // The campaign task is cleared before the result is stored, as in initInternal.
                requestManager.clearCampaignTask();
                saveSdkConfig(result);
            }

            @Override
            public void onError(String message, int errCode) {
                requestManager.clearCampaignTask();
                Logger.debug("sdk config refresh failed: " + errCode);
            }
        });
    }

    public SessionState getState() {
        return this.state;
    }

    /**
     * Writes the current time to prefs and to memory. The two clock reads may differ by a
     * millisecond.
     */
    public void refreshTimestamp() {
        if (state != null) {
            GaidProvider.putLong(HttpConstants.KEY_REFRESH_TIME, System.currentTimeMillis());
            state.lastRefreshTime = System.currentTimeMillis();
        }
    }

    public boolean isInitialized() {
        return this.initialized.get();
    }

    /**
     * Always false before initialization. With no stored time, the current time is stamped and
     * true is returned once. Otherwise the config is expired when more than 21,595,000 ms (5 h 59
     * min 55 s) have passed: stamped at 09:00:00, it is not expired at 14:59:55 and is expired at
     * 15:00:00.
     */
    public boolean isExpired() {
        if (state != null && this.initialized.get()) {
            if (state.lastRefreshTime == 0) {
                refreshTimestamp();
                return true;
            } else if (System.currentTimeMillis() - state.lastRefreshTime > 21595000L) {
                return true;
            }
        }
        return false;
    }

    public void registerPayUserLayerListener(PayUserLayerDataListener payUserLayerListener) {
        if (payUserLayerListener == null) {
            return;
        }
        // Each request entry point creates the facade on demand, so it can be called before
        // initInternal builds it. A null listener returns before any request is made.
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.requestPayUserLayer(payUserLayerListener);
    }

    public void registerUserAdLayerListener(UserAdLayerDataListener userAdLayerListener) {
        if (userAdLayerListener == null) {
            return;
        }
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.requestAdUserLayer(userAdLayerListener);
    }

    public void registerEventListener(String key, ResultListener listener) {
        if (listener == null) {
            return;
        }
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.requestAbTestData(key, listener);
    }

    public void registerDataListener(String key,DataListener listener) {
        if (listener == null) {
            return;
        }
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.requestDlLayerData(key, listener);
    }

    /**
     * An empty userId means failure. The message defaults when blank, and initialized is set to
     * false. A non-empty id is stored in memory and in prefs, and initialized is set to true.
     */
    public void setUserId(String userId, String errorMesage) {
        if (TextUtils.isEmpty(userId)) {
            if (TextUtils.isEmpty(errorMesage)) {
                errorMesage = "setUserId error";
            }
            Logger.error("===> setUserId error: " + errorMesage);
            notifyUserIdFail(errorMesage);
            initialized.set(false);
            if (null != initListener) {
                initListener.doSomethingAfterInit(false, errorMesage);
            }
        } else {
            state.userId = userId;
            GaidProvider.putString(HttpConstants.KEY_USER_ID,userId);
            notifyUserIdSuccess(userId);
            // The tracker is told about the id, and waiting listeners are notified, before
            // initialized becomes true.
            sessionTracker.onUserIdAvailable();
            initialized.set(true);
            if (null != initListener) {
                // initListener is the listener the app passed to init, not the internal wrapper
                // that init hands to initInternal.
                initListener.doSomethingAfterInit(true, userId);
            }
        }
    }

    public void sendEvent(EventRecord eventRecord) {
        if (null != eventRecord && null != eventSender) {
            eventSender.dispatch(eventRecord);
        }
    }

    /**
     * Defaults to true. It returns false only for an invalid key, or when the switch map has the
     * key with an enable value other than "1". With switches {"login":{"enable":"0"},"buy":{}},
     * login and buy are off (optString gives "" for a missing field), and any other valid key is
     * on.
     */
    public boolean isEventEnabled(String key) {
        if (!isValidKey(key)) {
            return false;
        }
        if (null != state && null != state.sdkConfig && null != state.sdkConfig.get(HttpConstants.CONFIG_EVENT_SWITCHES)) {
            Object obj = state.sdkConfig.get(HttpConstants.CONFIG_EVENT_SWITCHES);
            if (!(obj instanceof Map)) {
                return true;
            }
            Map<String, Object> eventMap = (Map<String, Object>) obj;
            if (eventMap.containsKey(key)) {
                obj = eventMap.get(key);
                if (obj instanceof JSONObject) {
                    String enabled = ((JSONObject) obj).optString(HttpConstants.JSON_ENABLE);
                    if (null != enabled) {
                        return enabled.equals("1");
                    }
                }
            }
        }
        return true;
    }

    /**
     * 通知 用户Id已经获取到
     * @param userId
     */
    public void notifyUserIdSuccess(String userId) {
        // Each waiting listener is called once and the list is then cleared. An empty id does
        // nothing and leaves the listeners registered.
        if (this.userIdListeners.size() <= 0) {
            return;
        }
        if (!TextUtils.isEmpty(userId)) {
            for (GetUerIdListener listener : userIdListeners) {
                listener.onSuccess(userId);
            }
            userIdListeners.clear();
        }
    }

    /**
     * 通知 获取UserId失败
     * @param result
     */
    public void notifyUserIdFail(String result) {
        // As with success, an empty message does nothing and keeps the listeners. Otherwise each
        // listener gets onFail once and the list is emptied.
        if (this.userIdListeners.size() <= 0) {
            return;
        }
        if (!TextUtils.isEmpty(result)) {
            for (GetUerIdListener listener : userIdListeners) {
                listener.onFail(result);
            }
            userIdListeners.clear();
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        // Before a context is bound, the network is reported as available.
        if (null != appContext)
            return NetworkUtil.isNetworkConnected(appContext);
        else
            return true;
    }

    @Override
    public void onEvent(EventType eventType, Object obj) {
        if (null != eventSender) {
            // Tracker events are converted by EventFactory and dispatched right away, without the
            // initialized check that addEvent applies.
            EventRecord eventRecord = EventFactory.create(eventType, obj);
            eventSender.dispatch(eventRecord);
        }
    }

    @Override
    public boolean hasUserId() {
        return !TextUtils.isEmpty(getState().userId);
    }

    @Override
    public void onTrack(String str) {
        // 12毫秒内只执行一次，防止频繁调用
        if (lastCallTime > 0) {
            // A call within 12 ms of the last accepted one is dropped without moving lastCallTime.
            // Calls at 0, 5 and 15 ms: the first and third update the tracker, the second is
            // ignored.
            if (System.currentTimeMillis() - lastCallTime < 12) {
                return;
            }
        }
        lastCallTime = System.currentTimeMillis();
        if (null != sessionTracker) {
            sessionTracker.update();
        }
    }

    /**
     * Does nothing once a user id has made the controller initialized. A failed attempt leaves the
     * flag false, so init may be called again.
     */
    public void init(final Context context, String customerId, String channelId, boolean isLogEnable, final SdkInitListener listener) {
        if (this.initialized.get()) {
            return;
        }

        try {
            this.initialize(context);

            this.initListener = listener;

            //log enable
            ALYSDKConstant.LOG_ENABLED = isLogEnable;

            this.state.channelId = channelId;
            // The customerId argument is stored as productId; state.customerId is set only by
            // setCustomerId.
            this.state.productId = customerId;

            //初始化数据库
            eventSender.openDatabase(appContext, HttpConstants.DB_NAME_PREFIX + DeviceUtils.getDatabaseSuffix(appContext) + ".db", 4);

            eventSender.registerTable(HttpConstants.TABLE_EVENTS, this);

            // Wrapper handed to initInternal. Its init-result callback does nothing because
            // setUserId reports to initListener directly. Background work is forwarded, and
            // isApkPromotion calls the app listener but always returns false.
            this.initInternal(new SdkInitListener() {
                @Override
                public void doSomethingAfterInit(boolean initialized, String result) {
                    //inited in setUserId
                }

                @Override
                public void doBackgroundOnInting(String refferer, String userId) {
                    if (listener != null) {
                        listener.doBackgroundOnInting(refferer, userId);
                    }

                }

                @Override
                public boolean isApkPromotion() {
                    listener.isApkPromotion();
                    return false;
                }
            });
        } catch (Throwable e) {
            // Any Throwable during setup leaves initialized false.
            AnalysisController.this.initialized.set(false);
        }

    }

    /**
     * With the controller initialized, the event is converted and dispatched at once; otherwise it
     * is buffered. A null event is ignored on both paths.
     */
    public void addEvent(PendingEvent event) {
        if (event != null && eventSender != null && initialized.get()) {
            EventRecord eventRecord = EventBuilder.toEventRecord(event);
            eventSender.dispatch(eventRecord);
        } else if (event != null) {
            int pendingSize = pendingEvents.size();
            // Trimming starts only above 512. At 513 buffered events, seven of the oldest are
            // dropped, leaving 506, and the new one makes 507.
            if (pendingSize > MAX_PENDING_COUNT) {
                int diff = 8;
                for (int i = 1; i < diff; i++) {
                    pendingEvents.remove(0);
                }
            }
            pendingEvents.add(event);
        }
    }

    /**
     * The url string is passed through unchanged; a null listener makes no request.
     */
    public void getConversionData(String url, AFConversionDataResultListener conversionListener) {
        if (conversionListener == null) {
            return;
        }
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.requestConversionData(url, conversionListener);
    }

    public void fetchConversionData(Map<String, Object> dataMap, AFConversionDataResultListener mListener) {
        if (dataMap == null || dataMap.isEmpty()) {
            Logger.error("conversionData should not be null or empty");
            return;
        }

        // The map is serialized to JSON and sent in the url argument. A null or empty map only
        // logs an error.
        getConversionData(MapUtils.toJson(dataMap), mListener);
    }

    public void fetchData(Map<String, Object> dataMap, DataListener mListener) {
        if (dataMap == null || dataMap.isEmpty()) {
            Logger.error("conversionData should not be null or empty");
            return;
        }

        // The map's JSON becomes the key for the data-layer request; a null or empty map is
        // rejected with the same log as fetchConversionData.
        registerDataListener(MapUtils.toJson(dataMap), mListener);
    }

    /**
     * Sets the in-memory flag, the session flag and a persisted pref. The pref lets later runs
     * read the setting in initInternal and isPrivacyAccessDisabled.
     */
    public void disablePrivacyAccess() {
        this.disablePrivacyAccess = true;
        if (AnalysisController.getInstance().getState() != null) {
            AnalysisController.getInstance().getState().privacyAccessDisabled = true;
        }
        GaidProvider.putInt(HttpConstants.KEY_DISABLE_PRIVACY, 1);
    }

    public boolean isPrivacyAccessDisabled() {
        return this.disablePrivacyAccess || GaidProvider.getInt(HttpConstants.KEY_DISABLE_PRIVACY) == 1;
    }

    public Context getContext() {
        return appContext;
    }

    public String getCustomerId() {
        return this.state.customerId;
    }


    public Handler getWorkHandler() {
        return workHandler;
    }


    /**
     * A known id, in memory or in prefs, is returned at once. Otherwise the listener is added once
     * and waits for notifyUserIdSuccess or notifyUserIdFail. It is also handed to the facade when
     * one exists.
     */
    public void requestUserId(GetUerIdListener getUerIdListener) {
        if (getUerIdListener == null) {
            return;
        }
        if (!TextUtils.isEmpty(state.userId)) {
            getUerIdListener.onSuccess(state.userId);
        } else if (!TextUtils.isEmpty(GaidProvider.getString(HttpConstants.KEY_USER_ID))) {
            getUerIdListener.onSuccess(GaidProvider.getString(HttpConstants.KEY_USER_ID));
        } else {
            synchronized (this.userIdListeners) {
                if (!this.userIdListeners.contains(getUerIdListener)) {
                    this.userIdListeners.add(getUerIdListener);
                }
            }
            AnalyticsFacade manager = requestManager;
            if (null != manager)
                manager.setUserIdListener(getUerIdListener);
        }
    }

    public void setCustomerId(String customerId) {
        if (TextUtils.isEmpty(customerId)) {
            Logger.error("customerId is empty");
            return;
        }
        state.customerId = customerId;
    }

    /**
     * @param channelId
     */
    public void setChannelId(String channelId) {
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.setChannelId(channelId);
    }

    /**
     * The facade's user-id listener is cleared whichever listener is passed in.
     */
    public void removeUserIdListener(GetUerIdListener getUerIdListener) {
        if (getUerIdListener == null) {
            return;
        }
        if (this.userIdListeners.size() > 0) {
            synchronized (this.userIdListeners) {
                if (this.userIdListeners.contains(getUerIdListener)) {
                    this.userIdListeners.remove(getUerIdListener);
                }
            }
        }
        AnalyticsFacade manager = requestManager;
        if (null != manager)
            manager.clearUserIdListener();
    }


    /**
     * @param advertiserId
     */
    public void setAdvertiserId(String advertiserId) {
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.setAdvertiserId(advertiserId);
    };

    public void sendAFId(String afId) {
        // Kept in state so that afterGetUserIdSuccess can register it again once a user id exists.
        state.afId = afId;
        if (requestManager == null) {
            requestManager = new AnalyticsFacade();
        }
        requestManager.registerAfid(afId);
    }

    /** The Firebase id reaches the back end as the EVENT_FIREBASE_ID event. */
    public void sendFirebaseId(String firebaseId) {
        state.firebaseId = firebaseId;
        AnalysisSdk.logEventWithValue(HttpConstants.EVENT_FIREBASE_ID, firebaseId);
    }

    /** True until the first event of this run has been preceded by the timestamp event. */
    public boolean isTimestampEventPending() {
        return timestampEventPending;
    }

    /**
     * One-way switch: nothing in this class sets the flag back to true, so it resets only with a
     * new process.
     */
    public void onTimestampEventSent() {
        timestampEventPending = false;
    }

    /**
     * 保存行为开关配置
     * @param result
     */
    public void saveSdkConfig(String result) {
        // Ignores empty input and the literal text "null". A parse error before the clear keeps
        // the previous config.
        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                String pageType = obj.optString(HttpConstants.JSON_PAGE_TYPE);
                String eventType = obj.optString(HttpConstants.JSON_EVENT_TYPE);
                if (state.sdkConfig == null) {
                    state.sdkConfig = new ConcurrentHashMap<String, Object>();
                }
                Map<String, JSONObject> jsonObjectMap = parseJsonMap(eventType);
                // Clearing and refilling happen inside one lock on the map, so the page type and
                // the switch map are replaced together.
                synchronized (state.sdkConfig) {
                    state.sdkConfig.clear();
                    state.sdkConfig.put(HttpConstants.CONFIG_PAGE_TYPE, pageType);
                    state.sdkConfig.put(HttpConstants.CONFIG_EVENT_SWITCHES, jsonObjectMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
