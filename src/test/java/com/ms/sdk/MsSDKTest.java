/*
 * Tests the SDK's static entry points. It checks init with no network, the forwarding of lifecycle
 * methods to callbacks registered with LifecycleDispatcher, and the consent status kept for each
 * privacy regulation.
 */
package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ms.sdk.privacy.PrivacyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.lifecycle.ActivityLifecycleCallbacks;

@RunWith(RobolectricTestRunner.class)
public class MsSDKTest {

    /** Init waits for an Activity, then forwards each of its events to the callback of that name. */
    @Test
    public void initFailsWithoutANetworkAndStillForwardsActivityEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the active network info makes Robolectric's connectivity manager report no
        // network, which the init below answers with the no network failure.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdTestSupport.Calls init = new AdTestSupport.Calls();
        // Called with the application context, the callback list stays empty; the failure message
        // appears only after the second call, which passes the Activity.
        MsSDK.init(activity.getApplicationContext(), init);
        assertEquals(List.of(), init.calls);
        MsSDK.init(activity, init);
        assertEquals(List.of("init failed: no network"), init.calls);
        // A failed init leaves the SDK marked as not initialized.
        assertFalse(MsSDK.isSdkInited());

        List<String> events = new ArrayList<>();
        LifecycleDispatcher.addActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void activityCreated(Activity a) { events.add("created"); }
            @Override public void activityStarted(Activity a) { events.add("started"); }
            @Override public void activityResumed(Activity a) { events.add("resumed"); }
            @Override public void activityPaused(Activity a) { events.add("paused"); }
            @Override public void activityStopped(Activity a) { events.add("stopped"); }
            @Override public void activityDestroyed(Activity a) { events.add("destroyed"); }
            @Override public void activityRestarted(Activity a) { events.add("restarted"); }
            @Override public void activityFocusChanged(Activity a) { events.add("back"); }
        });
        // The calls run in an order unlike Android's own, with onBackPressed between resume and
        // pause and onRestart after stop. The expected list follows this call order exactly.
        // onBackPressed arrives through activityFocusChanged, which records back.
        MsSDK.onCreate(activity);
        MsSDK.onStart(activity);
        MsSDK.onResume(activity);
        MsSDK.onBackPressed(activity);
        MsSDK.onPause(activity);
        MsSDK.onStop(activity);
        MsSDK.onRestart(activity);
        MsSDK.onDestroy(activity);
        assertEquals(List.of("created", "started", "resumed", "back", "paused", "stopped", "restarted", "destroyed"), events);
    }

    @Test
    public void privacyConsentIsKeptPerRegulation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsSDK.setAccessPrivacyInfoStatus(activity, PrivacyManager.AccessPrivacyNameEnum.CCPA,
                PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied);
        assertEquals(PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied,
                MsSDK.getAccessPrivacyInfoStatus(activity, PrivacyManager.AccessPrivacyNameEnum.CCPA));
        // COPPA was never set, so it reads as the unknown status; the denied status given for CCPA
        // is kept for CCPA alone.
        assertEquals(PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown,
                MsSDK.getAccessPrivacyInfoStatus(activity, PrivacyManager.AccessPrivacyNameEnum.COPPA));
    }
}
