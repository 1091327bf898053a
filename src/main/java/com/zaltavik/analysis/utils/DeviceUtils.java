package com.zaltavik.analysis.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.peldetro.common.base.utils.ALYAdvertisingIdClient;
import com.zaltavik.analysis.analysiscore.BuildConfig;
import com.peldetro.network.NetworkUtil;

import java.util.List;
import java.util.Locale;

import app.constants.HttpConstants;
import app.context.AnalysisController;
import prefs.GaidProvider;

/**
 * Device ids and facts for the analytics SDK. The Android id is read only in a build that allows
 * it (BuildConfig.ANDROIDID) and while privacy access is not disabled.
 */
public class DeviceUtils {

    public interface IdCallback {
        void onResult(String id);
    }

    public interface ValueCallback {
        void onValue(String value);
    }

    /**
     * Fetches the device id on its own thread: the advertising id, else the Android id.
     */
    public static void fetchDeviceId(final Context context, final IdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = GaidProvider.fetchGaid(context);
                callback.onResult(TextUtils.isEmpty(id) ? getAndroidId(context) : id);
            }
        }, "aly_device_id").start();
    }

    /**
     * Delivers, on its own thread, "1" when the user limits ad tracking and "0" when not; nothing
     * when Play services can't tell.
     */
    public static void requestDeviceValue(final Context context, final ValueCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onValue(ALYAdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled() ? "1" : "0");
                } catch (Exception e) {
                    Logger.debug("limit ad tracking unknown: " + e);
                }
            }
        }, "aly_device_value").start();
    }

    /** The id the SDK registered the device under, else the advertising id, else the Android id. */
    public static String getDeviceId(Context context) {
        String id = AnalysisController.getInstance().getState().deviceId;
        if (TextUtils.isEmpty(id)) {
            id = getOpenId();
        }
        return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
    }

    public static String getAndroidId(Context context) {
        if (!BuildConfig.ANDROIDID || AnalysisController.getInstance().isPrivacyAccessDisabled()) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The kept advertising id, "" before it is fetched. */
    public static String getOpenId() {
        return GaidProvider.getString(HttpConstants.PREF_GAID);
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    /** 0 without a network, 1 on mobile data, 2 on Wi-Fi or another network. */
    public static int getDeviceState(Context context) {
        NetworkInfo info = NetworkUtil.getNetworkInfo(context);
        if (!NetworkUtil.isConnected(info)) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    }

    /** Init tasks run in the app's main process only. */
    public static boolean canRunInitTasks(Context context) {
        return getDatabaseSuffix(context).isEmpty();
    }

    /** "" in the main process, "_name" in a process named "pkg:name". */
    public static String getDatabaseSuffix(Context context) {
        String process = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid() && info.processName != null) {
                    process = info.processName;
                }
            }
        }
        int colon = process.indexOf(':');
        return colon < 0 ? "" : "_" + process.substring(colon + 1);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSystemName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
