package com.peldetro.common;

import android.content.Context;

import com.game.core.lib.utils.BaseThreadHelper;

/**
 * The base library's start: keeps the application context, starts the helper threads and says
 * whether tracked events are sent.
 */
public class OpenUpBaseSDK {
    private static Context appContext;
    private static volatile boolean debuggable;
    private static volatile boolean trackingEnabled;

    public static void init(Context context, boolean enableTracking) {
        appContext = context.getApplicationContext();
        trackingEnabled = enableTracking;
        BaseThreadHelper.initMainHandler();
        BaseThreadHelper.initWorkHandler();
    }

    public static Context getContext() {
        return appContext;
    }

    /** While set, each tracked event is also logged. */
    public static void setDebuggable(boolean debuggable) {
        OpenUpBaseSDK.debuggable = debuggable;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
