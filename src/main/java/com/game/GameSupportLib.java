/*
 * Connects the Android host activity to the game's modules. The activity's lifecycle callbacks
 * land here and fan out to the ad, payment, analytics, login and consent modules. The static
 * getters and protocolInvoke hand identifiers and module results back as strings. State is kept in
 * static fields shared by all calls. onActivityCreate runs doInitOnCreate, which records
 * startTime, and initAsyn later measures the time since then, so creation must come first. The
 * resume and pause handlers toggle isResumed and secodeStart, and onActivityDestroy ends the
 * process.
 */
package com.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.game.core.lib.network.monitor.GameNetWorkMonitor;
import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.BaseSharePrefer;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.core.lib.utils.DeviceInfoUtils;
import com.game.core.lib.utils.LibLog;
import com.peldetro.network.NetworkUtil;
import com.game.module.JSGameAD;
import com.game.module.JSGameFbsMsg;
import com.game.module.JSGameInvoke;
import com.game.module.JSGameLogin;
import com.game.module.ProtocolInvoke;
import com.game.sdk.ad.JSADManager;
import com.game.sdk.firebase.JSGameGoogleServiceManager;
import com.game.sdk.logsdk.JSAppsFlyer;
import com.game.sdk.logsdk.JSKRSdk;
import com.game.sdk.logsdk.JSThinkData;
import com.game.sdk.pay.JSPay;
import com.game.sdk.ump.JSUmpMgr;

public class GameSupportLib {
    /**
     * Set in doInitOnCreate and read by initAsyn to compute how long initialization took.
     */
    private static long startTime;
    /**
     * Guards initAsyn so that its body runs at most once per process.
     */
    private static boolean initialized;
    private static String playerId;
    private static String channelId;
    private static String productId;
    /**
     * Set true on create and false on pause. On SDK levels above 31 it is set true again by a
     * resume that follows a screen-off.
     */
    public static boolean secodeStart;
    /**
     * Timestamp of the most recent pause.
     */
    public static long secodeStartTime;
    /**
     * True after initAsyn or a resume, and false after a pause. The module resume calls run only
     * when a resume finds it false.
     */
    public static boolean isResumed;
    private static boolean destroyed;
    private static int createCount;
    /**
     * Set by the screen receiver on SCREEN_OFF and cleared by the next qualifying resume.
     */
    public static boolean isScreenOff;
    public static BroadcastReceiver screenRc;

    public static Context getContext() {
        return CocosActivity.getContext();
    }

    /**
     * The context is cast to Activity for the consent step, so callers must pass an Activity.
     */
    public static void doInitOnCreate(Context context) {
        startTime = System.currentTimeMillis();
        JSThinkData.setPlatformId("a");
        JSGameInvoke.doInit(context);
        LibLog.w("DMA-will-init-ump");
        // The consent outcome is forwarded to JSGameFbsMsg on both paths. On failure the value
        // passed is true, and on success it is the reported hasDMA.
        JSUmpMgr.doInitUmp((Activity) context, new JSUmpMgr.DMAResultCallback() {
            public void onFail(int code, String message) {
                LibLog.w("DMA-ump has error : " + message);
                JSGameFbsMsg.getDMAResult(CocosActivity.getContext(), true);
            }

            public void onSuccess(boolean hasDMA, int status) {
                JSGameFbsMsg.getDMAResult(CocosActivity.getContext(), hasDMA);
            }
        });
    }

    public static void setProductId(String value) {
        productId = value;
    }

    public static void setsCid(String value) {
        channelId = value;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getProductId() {
        return productId;
    }

    public static void setUid(String uid) {
        playerId = uid;
        LibLog.i("setUid | uid = " + uid);
        JSPay.setPlayerUID(uid);
    }

    public static String getPlayerId() {
        return playerId;
    }

    /**
     * Returns at once once initialized is set, so a repeat call with different ids leaves
     * productId and channelId unchanged.
     */
    public static void initAsyn(final String productId, final String channelId, final String tdAppId, final String tdServerUrl) {
        Log.i("GameSupportLib", "initAsyn1 ");
        if (initialized) {
            return;
        } else {
            Log.i("GameSupportLib", "initAsyn2 ");
            // Example: if doInitOnCreate ran at 1000 ms and initAsyn runs at 1800 ms, then 800 is
            // stored under init_asyn_use_time and later traced.
            final long initUseTime = System.currentTimeMillis() - startTime;
            BaseSharePrefer.putLong("init_asyn_use_time", initUseTime);
            LibLog.i("====>\u00a0initAsyn called, pid:" + productId + "cid:" + channelId);
            // Marking the activity resumed here means the first onActivityResume after init skips
            // the per-module resume calls.
            isResumed = true;
            initialized = true;
            setProductId(productId);
            setsCid(channelId);
            JSThinkData.setPlatformId("a");
            // The SDK inits run on a worker thread. They use the captured method arguments, not
            // the static fields.
            BaseThreadHelper.runOnWorkThread(new RunWrapper(new Runnable() {
                public void run() {
                    JSKRSdk.initKRSDK(CocosActivity.getContext(), productId, channelId);
                    JSThinkData.initSDK(CocosActivity.getContext(), tdServerUrl, tdAppId);
                    JSThinkData.traceLuaInitUseTime(initUseTime);
                }
            }));
        }
    }

    /**
     * A null result or any exception from ProtocolInvoke yields an empty string, so callers never
     * receive null.
     */
    public static String protocolInvoke(String key, String value) {
        String ret = "";

        try {
            String t = ProtocolInvoke.doProtocolInvokeRun(key, value);
            if (t != null) {
                ret = t;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    public static String getGameVersionName() {
        String v = DeviceInfoUtils.getVersionName(getContext());
        return v == null ? "" : v;
    }

    /**
     * Returns an empty string while no Cocos context exists.
     */
    public static String getID1() {
        Log.i("GameSupportLib", "java call getID1");
        Context c = CocosActivity.getContext();
        return c != null ? DeviceInfoUtils.getGaid(c) : "";
    }

    public static String getID2() {
        Context c = CocosActivity.getContext();
        return c != null ? DeviceInfoUtils.getAId(c) : "";
    }

    public static String getApsFId() {
        return JSAppsFlyer.getAppsflyerId();
    }

    public static String getTADevId() {
        return JSThinkData.getTADeviceId();
    }

    public static String getTADisId() {
        return JSThinkData.getTADistinctId();
    }

    public static String getABString() {
        return JSThinkData.getAbTestString();
    }

    public static String getALYToken() {
        Log.i("GameSupport:", "kr user id = " + JSKRSdk.getUserId());
        return JSKRSdk.getUserId();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkConnected(CocosActivity.getContext());
    }

    /**
     * A type of 1 selects the true flag of JSADManager.isReady, and any other value selects false.
     */
    public static boolean isADReady(int type) {
        return type == 1 ? JSADManager.isReady((Activity) CocosActivity.getContext(), true) : JSADManager.isReady((Activity) CocosActivity.getContext(), false);
    }

    public static void setInvokeFunction(int v) {
        JSGameInvoke.setInvokeFunction(v);
    }

    /**
     * Runs the create-time init chain, counts the creation and sets secodeStart.
     */
    public static void onActivityCreate(Activity activity) {
        LibLog.i("onActivityCreate, after destory:" + destroyed);
        doInitOnCreate(activity);
        JSGameAD.onADSDKInit(activity, "default_il");
        JSKRSdk.onCreate(activity);
        JSPay.initPaySDK(activity);
        ++createCount;
        secodeStart = true;
        // On SDK levels above 31, screenRc is registered for screen on and off broadcasts. A
        // registration failure is only printed.
        if (Build.VERSION.SDK_INT > 31) {
            try {
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction("android.intent.action.SCREEN_ON");
                mFilter.addAction("android.intent.action.SCREEN_OFF");
                screenRc = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                            LibLog.i("====>\u00a0now Cocos2dxActivity SCREEN_ON");
                        } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                            GameSupportLib.isScreenOff = true;
                            LibLog.i("====>\u00a0now Cocos2dxActivity SCREEN_OFF");
                        }

                    }
                };
                activity.registerReceiver(screenRc, mFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void onSurfaceCreate() {
        JSGameInvoke.onSurfaceCreate();
    }

    public static void onSurfaceDestroy() {
        JSGameInvoke.onSurfaceDestroy();
    }

    /**
     * JSGameInvoke always hears of the resume. The module resume calls run only when isResumed was
     * false, which is the case after a pause.
     */
    public static void onActivityResume(Activity activity) {
        JSGameInvoke.setResumed(true);
        if (!isResumed) {
            isResumed = true;
            JSGameGoogleServiceManager.onResume(activity);
            JSKRSdk.onResume(activity);
            JSADManager.onActivityResume(activity);
            JSGameAD.onActivityResume(activity);
            JSPay.onResume();
        }

        // A resume on SDK above 31 that follows a screen-off while secodeStart is false sets
        // secodeStart back to true and clears isScreenOff.
        if (Build.VERSION.SDK_INT > 31 && !secodeStart && isScreenOff) {
            secodeStart = true;
            isScreenOff = false;
        }

    }

    /**
     * Clearing isResumed makes the next resume forward to every module.
     */
    public static void onActivityPause(Activity activity) {
        isResumed = false;
        secodeStart = false;
        secodeStartTime = System.currentTimeMillis();
        JSGameInvoke.setResumed(false);
        JSKRSdk.onPause(activity, getPlayerId());
        JSADManager.onActivityPause(activity);
        JSGameAD.onActivityPause(activity);
        JSPay.onPause();
    }

    public static void onActivityStop(Activity activity) {
        JSADManager.onActivityStop(activity);
        JSKRSdk.onStop(activity, getPlayerId());
    }

    /**
     * Releases the network monitor binding and the screen receiver, ignoring unregister errors,
     * then kills its own process. Because of that, no static state carries into a later launch.
     */
    public static void onActivityDestroy(Activity activity) {
        LibLog.i("onActivityDestroy");
        if (GameNetWorkMonitor.getInstance().isBinded()) {
            GameNetWorkMonitor.getInstance().unbindConnectivity(activity);
        }

        try {
            // Nulling screenRc keeps a second destroy call from unregistering it again.
            if (screenRc != null) {
                activity.unregisterReceiver(screenRc);
                screenRc = null;
            }
        } catch (Exception e) {
        }

        destroyed = true;
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Activity results are routed only to the login module.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        JSGameLogin.onActivityResult(requestCode, resultCode, intent);
    }

    public static void onGetFcmNotificationData(String value) {
        JSThinkData.logFcmNotification(value);
    }

    /**
     * Forwards value to JSGameLogin.notifyQueryData, swallowing any exception it throws.
     */
    public static void onGetAppLinkData(String value, Intent intent) {
        try {
            if ("google" != "monoco" && "google" != "aptoide") {
                JSGameLogin.notifyQueryData(value);
            } else if (intent == null) {
                JSGameLogin.notifyQueryData(value);
            }
        } catch (Exception e) {
        }

    }
}
