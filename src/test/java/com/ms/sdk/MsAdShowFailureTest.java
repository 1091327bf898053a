package com.ms.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.TestHost;

/** Shows that fail in the network (the test network com.ms.sdk.adapter.expired) end like a close. */
@RunWith(RobolectricTestRunner.class)
public class MsAdShowFailureTest {

    @Test
    public void aFailedShowReachesTheCallerBeforeTheCloseAndTheAdLoadsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTestSupport.start(activity, "{\"placements\":["
                + "{\"format\":\"INTERSTITIAL\",\"name\":\"default_il\",\"affs\":[{\"aff\":\"expired\",\"key\":\"il-expired\",\"format\":\"INTERSTITIAL\"}]},"
                + "{\"format\":\"REWARDVIDEO\",\"name\":\"reward_video\",\"affs\":[{\"aff\":\"expired\",\"key\":\"rv-expired\",\"format\":\"REWARDVIDEO\"}]}]}");

        // The network reports the failure on its own thread.
        AdTestSupport.Calls interstitial = new AdTestSupport.Calls();
        MsInterstitialAd ad = new MsInterstitialAd(activity, "default_il");
        ad.setLoadCallBack(interstitial);
        TestHost.pump(() -> interstitial.calls.contains("loaded default_il"));
        ad.setInterstitialAdListener(interstitial);
        ad.show();
        TestHost.pump(() -> interstitial.calls.contains("closed"));
        assertEquals(List.of("loaded default_il", "show failed", "closed"), interstitial.calls);

        // Its next show throws; the interstitial is ready again after it.
        interstitial.calls.clear();
        ad.setLoadCallBack(interstitial);
        TestHost.pump(() -> interstitial.calls.contains("loaded default_il"));
        Thread.sleep(2500); // shows less than 2.5 s apart are dropped
        ad.setInterstitialAdListener(interstitial);
        ad.show();
        assertEquals(List.of("loaded default_il", "show failed", "closed"), interstitial.calls);
        TestHost.pump(ad::isReady);

        // The network's show throws; the video is ready again after it.
        MsRewardVideoAd video = MsRewardVideoAd.getInstance(activity);
        AdTestSupport.Calls rewarded = new AdTestSupport.Calls();
        video.setLoadCallback(rewarded);
        TestHost.pump(() -> rewarded.calls.contains("loaded"));
        video.setVideoAdListener(rewarded);
        video.show("reward_video");
        assertEquals(List.of("loaded", "show failed", "closed"), rewarded.calls);
        TestHost.pump(video::isReady);
    }
}
