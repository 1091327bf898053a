/*
 * Static logging front end for the SDK, where a global tag and a debug flag decide what reaches
 * android.util.Log. The cpLogE and cpLogI methods log unconditionally, while i and e log only once
 * debug mode is on. Debug mode is set directly or by enableLogModeByFile when a log.txt file sits
 * in the app's external files directory. The d, v and w methods, and so cpLogW, produce no output.
 */
package com.peldetro.common.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldetro.network.NetworkUtil;

import java.io.File;

public class LogHelper {
    public static boolean sDebuggable;
    /**
     * Can be changed through setTAG, and every later call uses the new tag.
     */
    public static String TAG = "AdsSdk_Base_";

    public static void cpLogE(String msg) {
        if (msg == null) {
            return;
        }
        Log.e(TAG, "cplog: " + msg, null);
    }

    public static void cpLogI(String msg) {
        if (msg == null) {
            return;
        }
        Log.i(TAG, "cplog: " + msg, null);
    }

    public static void cpLogW(String msg) {
        if (msg == null) {
            return;
        }
        // Goes through w, which writes nothing, so warnings are dropped even in debug mode.
        LogHelper.w("cplog: " + msg);
    }

    public static void d(String message) {
    }

    public static void e(String message) {
        e(message, null);
    }

    public static void enableDebugMode(boolean enable) {
        sDebuggable = enable;
    }

    public static void enableLogModeByFile(Context context) {
        // Never turns debug mode off. Once it is on, the file check is skipped.
        if (sDebuggable) {
            return;
        }

        if (context == null) {
            return;
        }

        try {
            if (!NetworkUtil.isLogFileCheckEnabled()) {
                return;
            }

            // do-while(false) lets each failed check break out, which leaves sDebuggable false.
            do {
                File storagePath = context.getExternalFilesDir("");
                if (storagePath == null) {
                    break;
                }

                if (!storagePath.exists()) {
                    break;
                }

                String path = storagePath.getAbsolutePath();
                if (TextUtils.isEmpty(path)) {
                    break;
                }

                File logPathFile = new File(path);
                if (!logPathFile.exists()) {
                    break;
                }

                File logFile = new File(logPathFile, "log.txt");
                if (!logFile.exists()) {
                    break;
                }

                LogHelper.enableDebugMode(true);
            } while (false);
        } catch (Throwable e) {

        }
    }

    public static void i(String message) {
        if (sDebuggable) {
            Log.i(TAG, message);
        }
    }

    public static void setTAG(String tag) {
        TAG = tag;
    }

    public static void v(String message) {
    }

    public static void e(Throwable tr) {
        e(null, tr);
    }

    public static void e(String message, Throwable tr) {
        if (sDebuggable) {
            Log.e(TAG, message, tr);
        }
    }

    public static void w(String message) {
        w(message, null);
    }

    public static void w(String message, Throwable tr) {
    }

    public static void w(Throwable tr) {
        w(null, tr);
    }
}
