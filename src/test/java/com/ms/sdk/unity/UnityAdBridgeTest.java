/*
 * Checks that UnityAdBridge turns ad events into messages sent through UnityPlayer. Each sent
 * message is read back as a method name and its argument. The test loads, shows and closes an
 * interstitial, then a rewarded video, waiting on each callback before the next step. It then
 * checks the full order of methods and the placeId carried by each close message.
 */
package com.ms.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ms.sdk.AdTestSupport;
import com.ms.sdk.adapter.max.AdScreenActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class UnityAdBridgeTest {
    /**
     * One interstitial and one rewarded placement, both on the max network; the video's duration
     * of 5 is what the 5-second idle in the test relies on.
     */
    private static final String CONFIG = "{\"placements\":["
            + "{\"format\":\"INTERSTITIAL\",\"name\":\"default_il\",\"affs\":[{\"aff\":\"max\",\"key\":\"il-max\",\"revenue\":0.0015,\"format\":\"INTERSTITIAL\"}]},"
            + "{\"format\":\"REWARDVIDEO\",\"name\":\"reward_video\",\"affs\":[{\"aff\":\"max\",\"key\":\"rv-max\",\"revenue\":0.004,\"format\":\"REWARDVIDEO\",\"duration\":5}]}]}";

    /** The Unity methods called so far, with the placement each was called for. */
    private static List<String> unityCalls() {
        List<String> calls = new ArrayList<>();
        for (String message : UnityPlayer.getSentMessages()) {
            // A message MsSDKCallback.onInterstitialClosed({...}) becomes "onInterstitialClosed
            // {...}": the method is the text between the prefix and the first parenthesis, and the
            // argument is everything between that parenthesis and the last character.
            String method = message.substring("MsSDKCallback.".length(), message.indexOf('('));
            calls.add(method + " " + message.substring(message.indexOf('(') + 1, message.length() - 1));
        }
        return calls;
    }

    private static boolean called(String method) {
        for (String call : unityCalls()) {
            // Matching the method plus a space keeps a name from matching a longer method that
            // merely starts with it.
            if (call.startsWith(method + " ")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void interstitialAndRewardedVideoEventsReachTheUnityPlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTestSupport.start(activity, CONFIG);
        UnityAdBridge bridge = new UnityAdBridge();
        bridge.setActivity(activity);

        bridge.loadInterstitial("default_il");
        TestHost.pump(() -> called("onInterstitialLoaded"));
        bridge.showInterstitial("default_il");
        // The show starts the ad screen asynchronously, so the test waits until the shadow
        // activity records a started activity before opening it.
        TestHost.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        AdTestSupport.close(AdTestSupport.openAdScreen(activity));
        TestHost.pump(() -> called("onInterstitialClosed"));

        // loadRewardedVideo takes no placement, while showRewardedVideo names reward_video.
        bridge.loadRewardedVideo();
        TestHost.pump(() -> called("onRewardedVideoLoaded"));
        bridge.showRewardedVideo("reward_video");
        TestHost.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<AdScreenActivity> screen = AdTestSupport.openAdScreen(activity);
        // Five seconds of idling covers the configured duration, so onRewardedVideoReward is
        // expected before the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AdTestSupport.close(screen);
        TestHost.pump(() -> called("onRewardedVideoClosed"));

        List<String> methods = new ArrayList<>();
        for (String call : unityCalls()) {
            methods.add(call.substring(0, call.indexOf(' ')));
        }
        assertEquals(List.of("onInterstitialLoaded", "onInterstitialShow", "onInterstitialDisplayed", "onInterstitialClosed",
                "onRewardedVideoLoaded", "onRewardedVideoShow", "onRewardedVideoDisplayed", "onRewardedVideoReward",
                "onRewardedVideoClosed"), methods);
        // Index 3 is onInterstitialClosed and index 8 onRewardedVideoClosed in the order asserted
        // above; each argument is parsed as JSON to read its placeId.
        assertEquals("default_il", new JSONObject(unityCalls().get(3).substring("onInterstitialClosed ".length())).getString("placeId"));
        assertEquals("reward_video", new JSONObject(unityCalls().get(8).substring("onRewardedVideoClosed ".length())).getString("placeId"));
    }
}
