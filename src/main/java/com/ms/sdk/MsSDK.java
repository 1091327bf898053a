/*
 * SDK entry point, extending LifecycleDispatcher so it shares the initialized flag and the
 * callback list. init must be given an Activity before anything starts. It then marks the SDK
 * initialized, records the activity and the application context, stores a preference flag and runs
 * initSdk. initSdk initializes the base SDK and logs on a worker thread. It then registers version
 * keys for tracking and creates the lifecycle callback list. Finally it either reports a "no
 * network" failure through InitState or starts loading the ad config. getContext prefers the last
 * remembered activity and falls back to the application context.
 */
package com.ms.sdk;

import callback.InitListener;

import android.app.Activity;
import android.content.Context;

import app.mediation.MediationDetector;

import com.ms.sdk.managerad.config.AdConfigLoader;
import com.ms.sdk.managerad.config.AdConfigManager;
import com.ms.sdk.managerad.core.InitState;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.string.EventStrings;
import com.peldetro.common.OpenUpBaseSDK;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.base.utils.BaseSpHelper;
import com.peldetro.common.base.utils.BaseTrackingHelper;
import com.peldetro.common.tool.LogHelper;
import com.peldetro.network.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MS 的SDK入口类
 */
public class MsSDK extends LifecycleDispatcher {
    /**
     * Read from InitState on every init call and handed to LogHelper as its tag.
     */
    private static String logTag;
    private static Context appContext;
    /**
     * Weak reference, so remembering an activity does not keep it alive after it is destroyed.
     */
    private static WeakReference<Activity> activityRef;
    public static String impressData;
    /**
     * Lowercased once when the class loads. init writes true under this key.
     */
    private static final String globalZoneForeignKey = "KEY_ADS_GLOBAL_ZONE_FOREIGN".toLowerCase();
    public static final String KEY_ADS_ABTEST_DISENALBE = "KEY_ADS_ABTEST_DISENALBE".toLowerCase();

    /**
     * This class only reads sInited, through isSdkInited.
     */
    public static AtomicBoolean sInited = new AtomicBoolean(false);

    /**
     * 记录Activity对象
     * @param activity
     */
    protected static void rememberActivity(Activity activity) {
        // A null activity is ignored and the previously remembered activity is kept.
        if (activity != null) {
            if (activityRef != null) {
                activityRef.clear();
            }
            activityRef = new WeakReference<>(activity);
        }
    }
    /**
     * 获取用户的隐私信息授权状态
     *
     * @param context
     * @param accessPrivacyNameEnum
     * @return
     */
    public static PrivacyManager.AccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context, PrivacyManager.AccessPrivacyNameEnum accessPrivacyNameEnum) {
        // A null context gives the unknown status instead of reaching PrivacyManager.
        if (context == null){
            return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
        return PrivacyManager.getPrivacyInfo(context, accessPrivacyNameEnum);
    }

    public static Context getContext() {
        // Uses the remembered activity while it is still reachable. Otherwise it returns
        // appContext, which stays null until init has been given an Activity.
        if (activityRef !=null && activityRef.get() != null){
            return activityRef.get();
        }
        return appContext;
    }
    /**
     * sdk初始化方法，在开始使用前调用
     *
     * @param context
     * @param listener
     */
    public static void init(final Context context, InitListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        // initialized is set only with an Activity, so a first call with a non-Activity context
        // leaves init to a later call that has one.
        if (initialized) return;
        // The tag and the listener are applied even when the context is not an Activity, so a
        // later call with an Activity keeps them unless it supplies its own listener.
        logTag = InitState.getTag();
        // A null listener keeps whatever InitState already holds.
        if (listener != null) {
            InitState.setListener(listener);
        }
        LogHelper.setTAG(logTag);
        if (context instanceof Activity) {
            // initialized is set before initSdk runs, so if a second init call arrives during
            // setup it returns early instead of initializing twice.
            initialized = true;
            rememberActivity((Activity) context);
            // Keeps the application context, which outlives the activity, as the fallback for
            // getContext.
            appContext = context.getApplicationContext();
            BaseSpHelper.putBoolean(context, globalZoneForeignKey, true);
            initSdk(context);
        }
    }
    /**
     * 获取MS的SDK的log开启状态
     */
    public static boolean isLogOpened() {
        return AdConfigManager.getInstance().isLogEnabled();
    }

    /**
     * 检查Sdk是不是初始化成功了
     *
     * @return
     */
    public static boolean isSdkInited(){
        return sInited.get();
    }

    /**
     * 设置用户的隐私信息授权状态
     *
     * @param context
     * @param accessPrivacyNameEnum
     * @param accessPrivacyInfoStatusEnum
     */
    public static void setAccessPrivacyInfoStatus(Context context,
                                                  PrivacyManager.AccessPrivacyNameEnum accessPrivacyNameEnum,
                                                  PrivacyManager.AccessPrivacyInfoStatusEnum accessPrivacyInfoStatusEnum) {
        if (context == null){
            return;
        }
        PrivacyManager.putPrivacyInfo(context, accessPrivacyNameEnum, accessPrivacyInfoStatusEnum);
    }

    /**
     * 设置OpenUpBaseSDK的调试状态
     *
     * @param debuggable
     */
    public static void setDebuggable(boolean debuggable) {
        // Switches both the base SDK and LogHelper, so both follow the same debug setting.
        OpenUpBaseSDK.setDebuggable(debuggable);
        LogHelper.enableDebugMode(debuggable);
    }

    private static void initSdk(Context context) {
        OpenUpBaseSDK.init(context, true);
        // The log output and the string-table check run on a worker thread, off the caller's
        // thread.
        BaseHelper.runOnWorkThread(new RunWrapper("mssdk initSdk") {
            @Override
            public void run() {
                showLog();
                if (!EventStrings.isValid()) {
                    LogHelper.cpLogE("AdsStrTable exist empty string!");
                }
            }
        });

        BaseTrackingHelper.addToConfigMap("__sdk_ver", String.valueOf(BuildConfig.VERSION_CODE));
        BaseTrackingHelper.addToConfigMap("__sub_ver", BuildConfig.VERSION_NAME);
        BaseTrackingHelper.addToConfigMap("__sdk_platform", "mssdk");
        BaseTrackingHelper.addToExtraConfigMap("__env", "1");
        // Lifecycle forwarding in LifecycleDispatcher only starts from this point, because before
        // it the list is null and every onX call returns.
        callbacks = new CopyOnWriteArrayList<>();
        LogHelper.cpLogI("内部聚合" + MediationDetector.getMediationName());
        // With no network the failure is reported and the config is never loaded. Because
        // initialized is already true, a later init call returns early and does not try again.
        if (!NetworkUtil.isNetworkConnected(context)) {
            InitState.getInitCallback().onInitializationFail("no network");
            return;
        }
        // Config loading is started only after the lifecycle callback list exists, so lifecycle
        // events can already be forwarded by then.
        AdConfigLoader.getInstance().load();
    }
}
