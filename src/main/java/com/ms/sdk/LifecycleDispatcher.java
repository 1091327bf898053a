/*
 * Forwards host activity lifecycle events to a shared list of ActivityLifecycleCallbacks
 * receivers. The host calls the static onX methods from its own activity. Each method returns at
 * once unless initialized is set and the list exists; otherwise it calls the matching method on
 * every registered receiver, in registration order. Both static fields are set by the MsSDK
 * subclass. MsSDK.init sets initialized, and initSdk then creates the list, so there is a short
 * window in which initialized is true but the list is still null.
 */
package com.ms.sdk;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.List;

import app.lifecycle.ActivityLifecycleCallbacks;

public class LifecycleDispatcher {
    /**
     * Set to true by MsSDK.init, but only when init is given an Activity.
     */
    protected static boolean initialized = false;
    /**
     * Created by MsSDK.initSdk as a CopyOnWriteArrayList, so receivers can be added while events
     * are being dispatched.
     */
    protected static List<ActivityLifecycleCallbacks> callbacks;

    /**
     * Adds a receiver of the forwarded activity events, e.g. an ad network that needs the host
     * activity. Ignored before MsSDK.init has created the list.
     */
    public static void addActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // The contains check uses equals, so registering the same receiver twice delivers each
        // event to it only once.
        if (callbacks != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * 返回键按下时调用
     * @param activity
     */
    public static void onBackPressed(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        // callbacks stays null until initSdk has created it.
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            // A back press is forwarded as activityFocusChanged; the receiver interface has no
            // separate back-press method.
            callbacks.get(i).activityFocusChanged(activity);
        }
    }

    /**
     * Activity创建时调用
     * @param activity
     */
    public static void onCreate(@NonNull Activity activity) {
        // Both guards are needed, because initialized is set before initSdk has created the list.
        if (!initialized) {
            return;
        }
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).activityCreated(activity);
        }
    }
    /**
     * Activity销毁时调用
     * @param activity
     */
    public static void onDestroy(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
           // Receivers are notified in the order they were added.
           callbacks.get(i).activityDestroyed(activity);
        }
    }
    /**
     * Activity暂停时调用
     * @param activity
     */
    public static void onPause(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).activityPaused(activity);
        }
    }
    /**
     * Activity重启时调用
     * @param activity
     */
    public static void onRestart(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).activityRestarted(activity);
        }
    }
    /**
     * Activity恢复时调用
     * @param activity
     */
    public static void onResume(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
           callbacks.get(i).activityResumed(activity);
        }
    }
    /**
     * Activity启动时调用
     * @param activity
     */
    public static void onStart(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).activityStarted(activity);
        }
    }
    /**
     * Activity停止时调用
     * @param activity
     */
    public static void onStop(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).activityStopped(activity);
        }
    }
}
