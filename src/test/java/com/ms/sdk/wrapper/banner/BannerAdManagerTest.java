/*
 * Runs one banner placement through BannerAdManager: show, display in the activity's content view,
 * click, hide and destroy. The config's max source fails its first load. The test checks the
 * listener events, the banner view and its visibility, and the banner_click event the back end
 * receives.
 */
package com.ms.sdk.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.sdk.AdTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import testing.TestHost;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {
    /**
     * fail_loads of 1 makes the first load fail, so the banner that is displayed comes from a
     * later load.
     */
    private static final String CONFIG = "{\"placements\":[{\"format\":\"BANNER\",\"name\":\"home\","
            + "\"affs\":[{\"aff\":\"max\",\"key\":\"bn-max\",\"fail_loads\":1}]}]}";

    @Test
    public void aBannerLoadsAfterAnErrorShowsInTheLayoutReportsItsEventsAndIsHiddenAndRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackendServer server = AdTestSupport.start(activity, CONFIG);
        List<String> events = new CopyOnWriteArrayList<>();
        BannerAdManager manager = BannerAdManager.getInstance();
        manager.init(activity);
        manager.setListener("home", new MsBannerAdListener() {
            @Override
            public void onDisplayed() {
                events.add("displayed");
            }

            @Override
            public void onClicked() {
                events.add("clicked");
            }
        });
        manager.showBanner("home");
        TestHost.pump(() -> events.contains("displayed"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken as the last child of the content view, and its first child as the
        // ad's TextView.
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        TextView ad = (TextView) banner.getChildAt(0);
        assertEquals("Ad 1", ad.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // performClick on the ad's view drives both the onClicked listener call and the
        // banner_click event awaited below.
        ad.performClick();
        TestHost.pump(() -> events.contains("clicked"));
        TestHost.pump(() -> {
            for (JSONObject event : server.adEvents()) {
                // Only a banner_click whose __s_aff_info param contains the bn-max key counts as a
                // match.
                if (event.optString("key").equals("banner_click")
                        && event.optJSONObject("params").optString("__s_aff_info").contains("bn-max")) {
                    return true;
                }
            }
            return false;
        });

        manager.hideBanner("home");
        assertEquals(View.GONE, banner.getVisibility());
        manager.destroyBanner("home");
        // destroyBanner detaches the banner's view from its parent.
        assertTrue(banner.getParent() == null);
        // Hiding and destroying add no listener events, so the list still holds only displayed and
        // clicked.
        assertEquals(List.of("displayed", "clicked"), events);
    }
}
