/*
 * Drives one interstitial placement end to end against a config with a single max-network source:
 * the ad is loaded and shown, and the test taps and closes the ad screen that the show opens. It
 * then checks three outputs fed by that one impression. The first is the order of the caller's
 * callbacks. The second is the revenue record and the last Firebase event. The third is the
 * il_did_show and il_close events that reach the back end the test started.
 */
package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ms.sdk.adapter.max.AdScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import testing.TestHost;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MsInterstitialAdTest {

    @Test
    public void anInterstitialLoadsShowsAndReportsItsImpressionRevenueAndClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackendServer server = AdTestSupport.start(activity, "{\"placements\":[{\"format\":\"INTERSTITIAL\","
                + "\"name\":\"default_il\",\"affs\":[{\"aff\":\"max\",\"key\":\"il-max\",\"revenue\":0.0015,\"format\":\"INTERSTITIAL\"}]}]}");
        AdTestSupport.Calls calls = new AdTestSupport.Calls();
        MsInterstitialAd ad = new MsInterstitialAd(activity, "default_il");
        ad.setLoadCallBack(calls);
        // show is only called once pump has seen the load entry in the Calls list, so the ad is
        // loaded when it is shown.
        TestHost.pump(() -> calls.calls.contains("loaded default_il"));
        ad.setInterstitialAdListener(calls);
        ad.show();
        // openAdScreen gives the screen that show started, and the tap at index 0 and the close
        // both go through its controller; the expected list puts displayed before clicked and
        // closed.
        ActivityController<AdScreenActivity> screen = AdTestSupport.openAdScreen(activity);
        AdTestSupport.tap(screen, 0);
        AdTestSupport.close(screen);
        assertEquals(List.of("loaded default_il", "displayed", "clicked", "closed"), calls.calls);

        // get(0) takes the first logged revenue; 0.0015 is the revenue of the config's max entry,
        // compared with a 1e-9 tolerance.
        Map<String, Object> revenue = AppsFlyerAdRevenue.getLoggedRevenues().get(0);
        assertEquals("AppLovin", revenue.get("monetization_network"));
        assertEquals(0.0015, (Double) revenue.get("revenue"), 1e-9);
        assertEquals("INTERSTITIAL", ((Map<?, ?>) revenue.get("extras")).get("ad_type"));
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        // The impression is read from the last logged event, so any event logged after it would be
        // picked up instead.
        Bundle impression = events.get(events.size() - 1).second;
        assertEquals("appLovin", impression.getString(FirebaseAnalytics.Param.AD_PLATFORM));
        assertEquals("AppLovin", impression.getString(FirebaseAnalytics.Param.AD_SOURCE));
        // Back-end events arrive asynchronously, so pump repeats this scan until both keys have
        // been seen, in any order.
        TestHost.pump(() -> {
            boolean shown = false;
            boolean closed = false;
            for (JSONObject event : server.adEvents()) {
                shown |= event.optString("key").equals("il_did_show");
                closed |= event.optString("key").equals("il_close");
            }
            return shown && closed;
        });
    }
}
