package com.zaltavik.analysis.utils;

import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;

/**
 * The analytics SDK's logger. Debug lines are written while the SDK is in debug mode
 * (ALYSDKConstant.DEBUG or enalbeDebugMode); errors are always written.
 */
public class Logger {
    private static final String TAG = "ALYAnalysis";

    private static boolean enabled() {
        return ALYSDKConstant.DEBUG || ALYSDKConstant.debugLog;
    }

    public static void debug(String msg) {
        if (enabled()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (enabled()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
