package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ms.sdk.adapter.max.AdScreenActivity;
import com.ms.sdk.wrapper.interstitial.InterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.InterstitialLoadListener;
import com.ms.sdk.wrapper.video.VideoAdListener;
import com.ms.sdk.wrapper.video.VideoLoadListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import testing.TestHost;
import callback.InitListener;

/**
 * Starts the ad SDK against the back-end stand-in and drives the MAX stand-in's ad screen. Each
 * test class runs in a JVM of its own, so each starts the SDK once, in its one test.
 */
public class AdTestSupport {

    /** Records every callback of the ads under test, and of init. */
    public static class Calls implements InitListener, InterstitialLoadListener, InterstitialAdListener, VideoLoadListener, VideoAdListener {
        public final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void onInitializationSuccess() { calls.add("init"); }
        @Override public void onInitializationFail(String message) { calls.add("init failed: " + message); }
        @Override public void onLoadSuccessed(String placement) { calls.add("loaded " + placement); }
        @Override public void onLoadFailed(String placement) { calls.add("load failed " + placement); }
        @Override public void onDisplayed() { calls.add("displayed"); }
        @Override public void onShowFailed(String message) { calls.add("show failed"); }
        @Override public void onClicked() { calls.add("clicked"); }
        @Override public void onClosed() { calls.add("closed"); }
        @Override public void onLoadSuccessed() { calls.add("loaded"); }
        @Override public void onLoadFailed() { calls.add("load failed"); }
        @Override public void onVideoAdDisplayed() { calls.add("displayed"); }
        @Override public void onVideoAdShowFailed(String message) { calls.add("show failed"); }
        @Override public void onVideoAdClicked() { calls.add("clicked"); }
        @Override public void onVideoAdClosed() { calls.add("closed"); }
        @Override public void onVideoAdReward() { calls.add("reward"); }
        @Override public void onVideoAdDontReward(String message) { calls.add("no reward"); }
    }

    /** Starts the back end with this ad config and the SDK on a new activity, and waits for init. */
    public static BackendServer start(Activity activity, String adConfig) throws Exception {
        BackendServer server = TestHost.startBackend();
        server.setAdConfig(adConfig);
        Calls init = new Calls();
        MsSDK.init(activity, init);
        TestHost.pump(() -> !init.calls.isEmpty());
        assertEquals(List.of("init"), init.calls);
        MsSDK.onResume(activity);
        return server;
    }

    public static ActivityController<AdScreenActivity> openAdScreen(Activity host) {
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(AdScreenActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(AdScreenActivity.class, shown).setup();
    }

    /** View 0 of the ad screen is the ad, view 1 its Close button. */
    public static void tap(ActivityController<AdScreenActivity> screen, int view) {
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(view).performClick();
    }

    public static void close(ActivityController<AdScreenActivity> screen) {
        tap(screen, 1);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
