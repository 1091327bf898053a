/*
 * Tracks foreground and background by counting started activities in static fields shared by every
 * instance. It calls DurationReport.onAppResume when the first activity starts while marked
 * background, and DurationReport.onAppPause when the count falls to zero or below.
 */
package com.zaltavik.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.duration.DurationReport;

public class ALYAppLifecyleListener implements Application.ActivityLifecycleCallbacks {
    private static int countActivity;
    /**
     * Starts true so the first activity start counts as coming to the foreground; the flag makes
     * resume and pause strictly alternate.
     */
    private static boolean isBackground = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Counted from start to stop, so the next activity has started before the one it covers
     * stops, and moving between activities is no trip to the background.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        countActivity++;
        if (countActivity == 1 && isBackground){
            Logger.log("onActivityStarted: 应用活跃" + activity.getClass().getName());
            isBackground = false;
            DurationReport.onAppResume();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        countActivity--;
        // Testing <= 0 instead of == 0 also catches a count pushed below zero by more stops than
        // starts, such as an activity that started before this callback was registered.
        if (countActivity <= 0 && !isBackground) {
            Logger.log("onActivityStopped: 应用不活跃" + activity.getClass().getName());
            isBackground = true;
            DurationReport.onAppPause();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
