/*
 * Tests JSAppsFlyer and the event dispatch in JSLogDelegate, using the AppsFlyerLib from the test
 * setup, which records every logged event as a map. The deep-link tests build an Activity whose
 * launch intent is a VIEW intent for a link URI. They then check what reaches either the detector
 * callback or the script. The event tests call onLogEventTrace and compare the names of only those
 * events logged during that call.
 */
package com.game.sdk.logsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.CocosActivity;
import com.game.module.JSGameFbsMsg;
import com.game.module.JSGameInvoke;
import com.game.module.JSGameLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The AppsFlyer wrapper against its stand-in, which keeps the events it is given. */
@RunWith(RobolectricTestRunner.class)
public class JSAppsFlyerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent opening(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Counts the events already recorded, runs the action, then returns the event_name of each
     * event appended after that point. This keeps events left by earlier initSDK calls or other
     * tests out of the result. For example, 3 events before and 5 after gives the names of events
     * 3 and 4.
     */
    private static List<Object> eventNamesLoggedBy(Runnable action) {
        int before = AppsFlyerLib.getInstance().getLoggedEvents().size();
        action.run();
        List<Object> names = new ArrayList<>();
        List<Map<String, Object>> events = AppsFlyerLib.getInstance().getLoggedEvents();
        for (Map<String, Object> event : events.subList(before, events.size())) {
            names.add(event.get("event_name"));
        }
        return names;
    }

    @Test
    public void startHandsADeepLinkCampaignsConversionDataToTheDetector() {
        Activity activity = Robolectric.buildActivity(Activity.class,
                opening("https://game.onelink.me/abc?pid=fb_ads&c=deeplink")).setup().get();
        List<String> links = new CopyOnWriteArrayList<>();

        JSAppsFlyer.appsflyStart(activity, links::add);

        // The link's pid=fb_ads and c=deeplink are expected back as conversion data:
        // af_status=Non-organic, then media_source taken from pid and campaign taken from c,
        // joined in that order.
        assertEquals(List.of("af_status=Non-organic&media_source=fb_ads&campaign=deeplink"), links);
    }

    @Test
    public void aScriptLoginIsLoggedAsAfLogin() {
        JSAppsFlyer.initSDK(app, null);

        List<Object> names = eventNamesLoggedBy(() -> JSLogDelegate.onLogEventTrace(app, "logevent_login", "{\"uid\":42}"));

        assertEquals(List.of("af_login"), names);
    }

    @Test
    public void onlyAcceptedAlyKeysReachAppsFlyerUnderTheirSubKey() {
        JSAppsFlyer.initSDK(app, null);

        List<Object> names = eventNamesLoggedBy(() -> {
            // Only this first call should log. T0EE is an accepted aly_key and T05 is not, and the
            // logged event name is the aly_subKey value, not the key.
            JSLogDelegate.onLogEventTrace(app, "logevent_apps_flyer", "{\"aly_key\":\"T0EE\",\"aly_subKey\":\"af_tutorial\"}");
            JSLogDelegate.onLogEventTrace(app, "logevent_apps_flyer", "{\"aly_key\":\"T05\",\"aly_subKey\":\"af_other\"}");
        });

        assertEquals(List.of("af_tutorial"), names);
    }

    @Test
    public void aDeepLinkReachesTheScriptOnceLoginHasFinished() throws Exception {
        CocosActivity activity = Robolectric.buildActivity(CocosActivity.class,
                opening("https://game.onelink.me/abc?deep_link_value=act%3Dgift%26actval%3D42")).setup().get();
        // The test reads the native-to-script call as an invokedByNative(...) line on standard
        // output. It relies on these two settings producing that line, so System.out is redirected
        // before anything is invoked.
        JSGameInvoke.setInvokeFunction(1);
        JSGameInvoke.setLuaEventEnable(false);
        PrintStream console = System.out;
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        System.setOut(new PrintStream(script, true));
        try {
            // The consent result is given first and login is finished second. The deep link is
            // expected to reach the script only after both.
            JSGameFbsMsg.getDMAResult(activity, false);
            JSGameLogin.loginFinished();
            // Delivery happens off the calling path, so this polls up to 250 times at 20 ms (about
            // 5 seconds). It stops as soon as deeplink_query appears.
            for (int i = 0; i < 250 && !script.toString().contains("deeplink_query"); i++) {
                Thread.sleep(20);
            }
        } finally {
            // Restoring System.out in finally keeps later output out of the buffer even when the
            // wait throws.
            System.setOut(console);
        }

        String call = null;
        for (String line : script.toString().split("\n")) {
            // Keeps the last matching line and strips the invokedByNative( prefix and the closing
            // parenthesis, leaving the JSON argument.
            if (line.startsWith("invokedByNative(") && line.contains("deeplink_query")) {
                call = line.substring("invokedByNative(".length(), line.length() - 1);
            }
        }
        // The captured output is used as the failure message, so a failure shows everything the
        // script was sent.
        assertTrue(script.toString(), call != null);
        // The argument's msg field is itself a JSON string. The percent-encoded deep_link_value
        // act%3Dgift%26actval%3D42 decodes to act=gift&actval=42, which is expected to come back
        // as the fields act and actval.
        JSONObject msg = new JSONObject(new JSONObject(call).getString("msg"));
        assertEquals("gift", msg.getString("act"));
        assertEquals("42", msg.getString("actval"));
    }
}
