/*
 * Plays the rewarded video of one placement twice and checks that only the play that runs its full
 * length earns a reward. The config's duration of 5 sets the length of the ad. Time passes by
 * idling the main looper on Robolectric's clock rather than in real time.
 */
package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ms.sdk.adapter.max.AdScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MsRewardVideoAdTest {

    /** The ad unit's first load fails, so the first ad comes from the retried load. */
    @Test
    public void aRetriedLoadRewardsWhenWatchedToItsEndAndNotWhenClosedEarly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTestSupport.start(activity, "{\"placements\":[{\"format\":\"REWARDVIDEO\",\"name\":\"reward_video\",\"affs\":"
                + "[{\"aff\":\"max\",\"key\":\"rv-max\",\"revenue\":0.004,\"format\":\"REWARDVIDEO\",\"duration\":5,\"fail_loads\":1}]}]}");
        MsRewardVideoAd video = MsRewardVideoAd.getInstance(activity);
        AdTestSupport.Calls watched = new AdTestSupport.Calls();
        video.setLoadCallback(watched);
        TestHost.pump(() -> watched.calls.contains("loaded"));
        video.setVideoAdListener(watched);
        video.show("reward_video");
        ActivityController<AdScreenActivity> screen = AdTestSupport.openAdScreen(activity);
        // Idling for 5 seconds matches the configured duration of 5, so the ad has run to its end
        // before the close and the reward is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AdTestSupport.close(screen);
        assertEquals(List.of("loaded", "displayed", "reward", "closed"), watched.calls);

        // A fresh Calls collects the second round, so the assertion below sees only its callbacks.
        AdTestSupport.Calls early = new AdTestSupport.Calls();
        video.setLoadCallback(early);
        TestHost.pump(() -> early.calls.contains("loaded"));
        Thread.sleep(1000); // shows less than a second apart are refused
        video.setVideoAdListener(early);
        video.show("reward_video");
        screen = AdTestSupport.openAdScreen(activity);
        // Only 2 of the 5 seconds pass, so the close comes early and the expected list has no
        // reward entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AdTestSupport.close(screen);
        assertEquals(List.of("loaded", "displayed", "closed"), early.calls);
    }
}
