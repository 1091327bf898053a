package com.game.core.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.game.core.BuildConfig;
import com.peldetro.common.base.utils.ALYAdvertisingIdClient;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Ids, app and device facts, memory and storage, screen and locale. The id getters follow
 * BuildConfig's GAID and ANDROIDID switches.
 */
public class DeviceInfoUtils {
    private static final String KEY_OPEN_ID = "device_open_id";
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private static volatile String gaid = "";
    private static String openId;

    /**
     * Fetches the advertising id on the work pool and keeps it for getGaid; a failed fetch keeps
     * the last one.
     */
    public static void getGaidAsyn(final Context context) {
        if (!BuildConfig.GAID || context == null) {
            return;
        }
        BaseThreadHelper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = ALYAdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                    if (!TextUtils.isEmpty(id)) {
                        gaid = id;
                    }
                } catch (Exception e) {
                    LibLog.w("getGaidAsyn failed: " + e);
                }
            }
        });
    }

    /** The advertising id fetched by getGaidAsyn, "" before it arrives; the context may be null. */
    public static String getGaid(Context context) {
        return BuildConfig.GAID ? gaid : "";
    }

    public static String getAId(Context context) {
        if (!BuildConfig.ANDROIDID) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** An id made on first use and kept in prefs, so it stays the same across starts. */
    public static synchronized String getOpenId() {
        if (openId == null) {
            openId = BaseSharePrefer.getString(KEY_OPEN_ID);
            if (TextUtils.isEmpty(openId)) {
                openId = UUID.randomUUID().toString();
                BaseSharePrefer.putString(KEY_OPEN_ID, openId);
            }
        }
        return openId;
    }

    /** Made once per process start. */
    public static String getSessionId() {
        return SESSION_ID;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getTz() {
        return TimeZone.getDefault().getID();
    }

    public static String getTzAbb() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "");
    }

    /** "1" when the Facebook app is installed, else "0". */
    public static String hasFB(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    /** "1" when Google Play is installed, else "0". */
    public static String hasGP(Context context) {
        return isInstalled(context, "com.android.vending");
    }

    private static String isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    /** "width x height" of the display in pixels, as the app sees it. */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** The whole display in pixels, system bars included. */
    public static Point getRealScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static float getDmDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getCpuN() {
        return CpuUtils.getNumCpuCores();
    }

    /** Total memory in MB. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem / (1024 * 1024);
    }

    /** Available memory in MB. */
    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem / (1024 * 1024);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Bytes of all storage, as of the last StorageUtils and SDCardUtils checks. */
    public static long getTotalSpace() {
        return StorageUtils.getTotalStorageSize();
    }

    /** Bytes of external storage, as of the last SDCardUtils check. */
    public static long getExStg() {
        return SDCardUtils.getTotalSdcardSize();
    }
}
