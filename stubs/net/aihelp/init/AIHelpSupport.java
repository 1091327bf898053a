/*
 * Stand-in for the AIHelp customer-support SDK's entry point (the SDK is served only as an AAR for
 * Gradle builds): only the members the project calls, plus plain test hooks. It works locally, with
 * no network: init checks its keys, the user info, the push token and an unread-message count are
 * kept in memory, show opens a plain support screen, and polling reports the unread count.
 */
package net.aihelp.init;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.SupportScreenActivity;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Static facade of the AIHelp stand-in: init, support screen, user info, token, unread polling. */
public final class AIHelpSupport {
    private static final String TAG = "AIHelp";
    /** Time between two reads of the unread count while polling. */
    public static final long POLL_INTERVAL_MS = 1000;

    private static final Object LOCK = new Object();

    private static Context appContext;
    private static boolean initDone;
    private static boolean initSuccess;
    private static String initError;
    private static OnAIHelpInitializedCallback initCallback;

    private static UserConfig userConfig;
    private static String pushToken;

    private static int unreadCount;
    /** The count last given to the callback; -1 until the first poll, which always reports. */
    private static int reportedCount = -1;
    private static OnMessageCountArrivedCallback countCallback;
    private static ScheduledExecutorService poller;

    private AIHelpSupport() {
    }

    /**
     * Succeeds when appKey, domain and appId are all non-empty, else fails with a message naming
     * the empty ones. The result goes to the init callback, now if one is set, else when one is
     * set. The language is accepted and not used: the stand-in's screen is in English.
     */
    public static void init(Context context, String appKey, String domain, String appId,
            String language) {
        List<String> empty = new ArrayList<>();
        if (TextUtils.isEmpty(appKey)) {
            empty.add("appKey");
        }
        if (TextUtils.isEmpty(domain)) {
            empty.add("domain");
        }
        if (TextUtils.isEmpty(appId)) {
            empty.add("appId");
        }
        String error = empty.isEmpty() ? null
                : "AIHelp init failed: empty " + TextUtils.join(", ", empty);
        OnAIHelpInitializedCallback callback;
        synchronized (LOCK) {
            appContext = context == null ? null : context.getApplicationContext();
            initDone = true;
            initSuccess = error == null;
            initError = error;
            callback = initCallback;
        }
        Log.i(TAG, error == null ? "init success" : error);
        deliverInitResult(callback);
    }

    /** Keeps the callback; if init has already run, the callback gets its result at once. */
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        synchronized (LOCK) {
            initCallback = callback;
            if (!initDone) {
                return;
            }
        }
        deliverInitResult(callback);
    }

    private static void deliverInitResult(OnAIHelpInitializedCallback callback) {
        if (callback == null) {
            return;
        }
        boolean success;
        String error;
        synchronized (LOCK) {
            success = initSuccess;
            error = initError;
        }
        callback.onAIHelpInitialized(success, error);
    }

    /** Opens the support screen at the given entrance. */
    public static void show(String entranceId) {
        openSupportScreen(entranceId, null);
    }

    /** Opens the support screen at the config's entrance, with its welcome message. */
    public static void show(ApiConfig config) {
        if (config == null) {
            Log.w(TAG, "show: no config");
            return;
        }
        openSupportScreen(config.getEntranceId(), config.getWelcomeMessage());
    }

    private static void openSupportScreen(String entranceId, String welcomeMessage) {
        Context context;
        String userId;
        synchronized (LOCK) {
            if (!initSuccess || appContext == null) {
                Log.w(TAG, "show ignored: AIHelp is not initialized");
                return;
            }
            context = appContext;
            userId = userConfig == null ? null : userConfig.getUserId();
        }
        Intent intent = new Intent(context, SupportScreenActivity.class);
        intent.putExtra(SupportScreenActivity.EXTRA_ENTRANCE_ID, entranceId);
        intent.putExtra(SupportScreenActivity.EXTRA_WELCOME_MESSAGE, welcomeMessage);
        intent.putExtra(SupportScreenActivity.EXTRA_USER_ID, userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Forgets the user info; the push token stays, as it belongs to the device. */
    public static void resetUserInfo() {
        synchronized (LOCK) {
            userConfig = null;
        }
    }

    /** Keeps the user info, replacing any earlier one. */
    public static void updateUserInfo(UserConfig config) {
        synchronized (LOCK) {
            userConfig = config;
        }
    }

    /** Keeps the push token; the platform it belongs to is not used by the stand-in. */
    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        synchronized (LOCK) {
            pushToken = token;
        }
    }

    /**
     * Polls the unread count every POLL_INTERVAL_MS on a daemon thread and calls the callback on
     * that thread: on the first poll, then whenever the count has changed. A second call replaces
     * the callback and keeps the one poller.
     */
    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        synchronized (LOCK) {
            countCallback = callback;
            if (poller != null) {
                return;
            }
            poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "aihelp-unread-poll");
                thread.setDaemon(true);
                return thread;
            });
            reportedCount = -1;
            poller.scheduleWithFixedDelay(AIHelpSupport::pollUnreadCount, 0, POLL_INTERVAL_MS,
                    TimeUnit.MILLISECONDS);
        }
    }

    private static void pollUnreadCount() {
        OnMessageCountArrivedCallback callback;
        int count;
        synchronized (LOCK) {
            count = unreadCount;
            callback = countCallback;
            if (callback == null || count == reportedCount) {
                return;
            }
            reportedCount = count;
        }
        try {
            callback.onMessageCountArrived(count);
        } catch (RuntimeException e) {
            // A throw would cancel the scheduled polling, so it is only logged.
            Log.e(TAG, "unread count callback failed", e);
        }
    }

    /** Test hook: sets the unread count the stand-in serves; a running poller reads it at once. */
    public static void setUnreadCountForTest(int count) {
        synchronized (LOCK) {
            unreadCount = count;
            if (poller != null) {
                poller.execute(AIHelpSupport::pollUnreadCount);
            }
        }
    }

    /** Test hook: the user info last given to updateUserInfo, or null after resetUserInfo. */
    public static UserConfig getUserConfigForTest() {
        synchronized (LOCK) {
            return userConfig;
        }
    }

    /** Test hook: the push token last given to setPushTokenAndPlatform. */
    public static String getPushTokenForTest() {
        synchronized (LOCK) {
            return pushToken;
        }
    }
}
