/*
 * Runs JSADManager end to end. The setup is a game Activity, a local back end serving an ad config
 * with one interstitial and one rewarded placement, and a listener that records every callback in
 * order. After init both ads must load. Each show is completed by opening and closing the ad
 * screen through AdTestSupport, and the rewarded one is held open for its configured duration
 * first. Finally the Activity is destroyed and made again to check that a second init loads the
 * interstitial again.
 */
package com.game.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cocos.lib.CocosActivity;
import com.ms.sdk.AdTestSupport;
import com.ms.sdk.adapter.max.AdScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import testing.TestHost;

/**
 * The game's ad wrapper from JSADManager through the ad SDK to the MAX stand-in network.
 */
@RunWith(RobolectricTestRunner.class)
public class JSADManagerTest {

    /** Records the listener calls. */
    private static class Calls implements JSADManager.ADLoadListener {
        /**
         * The test thread reads this list inside pump while the callbacks add to it. A
         * copy-on-write list lets those reads and writes overlap without failing.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void onILAdClick() { calls.add("il click"); }
        @Override public void onILAdClose() { calls.add("il close"); }
        @Override public void onILAdShown(boolean isSuccess) { calls.add("il shown " + isSuccess); }
        @Override public void onInterstitialADLoaded(String adType, boolean isSuccess) { calls.add("il loaded " + adType + " " + isSuccess); }
        @Override public void onRewardADLoaded(boolean isSuccess) { calls.add("rd loaded " + isSuccess); }
        @Override public void onRewardAdClick() { calls.add("rd click"); }
        @Override public void onRewardAdClose() { calls.add("rd close"); }
        @Override public void onRewardAdGiven(boolean isSuccess) { calls.add("rd given " + isSuccess); }
        @Override public void onRewardAdShown(boolean willShow) { calls.add("rd shown " + willShow); }
    }

    @Test
    public void initThenAnInterstitialAndARewardedVideoReachTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(CocosActivity.class).setup().get();
        BackendServer server = TestHost.startBackend();
        // The rewarded placement has a duration of 5, which is the time idled before its screen is
        // closed.
        server.setAdConfig("{\"placements\":["
                + "{\"format\":\"INTERSTITIAL\",\"name\":\"default_il\",\"affs\":[{\"aff\":\"max\",\"key\":\"il-max\",\"revenue\":0.0015,\"format\":\"INTERSTITIAL\"}]},"
                + "{\"format\":\"REWARDVIDEO\",\"name\":\"reward_video\",\"affs\":[{\"aff\":\"max\",\"key\":\"rv-max\",\"revenue\":0.004,\"format\":\"REWARDVIDEO\",\"duration\":5}]}]}");
        Calls calls = new Calls();
        // onActivityCreate comes before doInitAD so the manager already has the Activity and
        // listener when the loads finish.
        JSADManager.onActivityCreate(activity, "default_il", calls);
        JSADManager.doInitAD("client-1");
        TestHost.pump(() -> calls.calls.contains("il loaded default_il true") && calls.calls.contains("rd loaded true"));
        // The false flag checks the interstitial and the true flag checks the rewarded video. Both
        // must be ready after the two load callbacks.
        assertTrue(JSADManager.isReady(activity, false));
        assertTrue(JSADManager.isReady(activity, true));

        JSADManager.showILAD("default_il");
        TestHost.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        AdTestSupport.close(AdTestSupport.openAdScreen(activity));

        JSADManager.showRDAD();
        TestHost.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<AdScreenActivity> screen = AdTestSupport.openAdScreen(activity);
        // The screen is held for the full 5 seconds before closing, so rd given true is recorded
        // before rd close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AdTestSupport.close(screen);

        // The first two entries are the load results awaited above, so the ordered check starts at
        // index 2.
        assertEquals(List.of("il shown true", "il close", "rd shown true", "rd given true", "rd close"),
                calls.calls.subList(2, calls.calls.size()));

        // The game's Activity destroyed and made again: a new init brings the interstitial back.
        JSADManager.onActivityDestroy(activity);
        Activity again = Robolectric.buildActivity(CocosActivity.class).setup().get();
        // The same listener is passed to the new Activity. Readiness of the interstitial is the
        // only thing checked after the second init.
        JSADManager.onActivityCreate(again, "default_il", calls);
        JSADManager.doInitAD("client-1");
        TestHost.pump(() -> JSADManager.isReady(again, false));
    }
}
