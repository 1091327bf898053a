/*
 * Checks the two store actions the script can request. openGoogleStore starts a market details
 * intent for the app's package, and openRateApp starts the in-app review screen. Both intents are
 * read in order from the activities the CocosActivity started.
 */
package com.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cocos.lib.CocosActivity;
import com.game.GameSupportLib;
import com.google.android.play.core.review.ReviewScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSRateAppStarTest {

    @Test
    public void theStorePageAndTheReviewFlowOpen() {
        Activity activity = Robolectric.buildActivity(CocosActivity.class).setup().get();
        GameSupportLib.protocolInvoke("openGoogleStore", "");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.game", store.getDataString());

        GameSupportLib.protocolInvoke("openRateApp", "");
        // getNextStartedActivity removes each intent as it reads it, so this second read sees the
        // review intent rather than the store intent.
        assertEquals(ReviewScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
