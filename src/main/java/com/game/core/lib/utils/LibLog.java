package com.game.core.lib.utils;

import android.util.Log;

import com.game.core.BuildConfig;

/**
 * The bridge's logger. Info and warning lines are written only when BuildConfig's DEBUG or DEV_LOG
 * flag is on; errors are always written.
 */
public class LibLog {
    private static final String TAG = "GameSupportLib";

    public static boolean canDebugLog() {
        return BuildConfig.DEBUG || BuildConfig.DEV_LOG;
    }

    public static void i(String msg) {
        if (canDebugLog()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (canDebugLog()) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
