/*
 * Tests JSThinkData and its dispatch through JSLogDelegate by reading back what the
 * ThinkingAnalyticsSDK instance recorded. That record holds user properties and tracked events,
 * each with an event name, an account_id and properties. Helpers pick events by name: tracked
 * lists the account ids of every match, and lastProperties takes the newest match. Assertions
 * therefore hold even with events left by earlier tests.
 */
package com.game.sdk.logsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testing.TestHost;

/**
 * The ThinkingData wrapper against its stand-in, which keeps what it is given. The SDK is a
 * process-wide singleton, so the first test to run initializes it and waits for its user
 * properties; the others go on from there.
 */
@RunWith(RobolectricTestRunner.class)
public class JSThinkDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initOnce() throws Exception {
        // Init runs only while the static field is still null. AppsFlyer is started first, and the
        // user_appsflyer_token property checked below must equal its UID.
        if (JSThinkData.thinkingAnalyticsSDK == null) {
            JSAppsFlyer.initSDK(app, null);
            JSThinkData.initSDK(app, "https://ta.example", "ta-app");
        }
        // Without every id at once, init finishes on a worker thread.
        for (int i = 0; i < 200 && !ta().getUserProperties().has("platform"); i++) {
            // Waits at most 200 times 20 ms (about 4 seconds), using the platform user property as
            // the sign that init is done. The loop ends without failing, so a slow init shows up
            // as failed assertions instead.
            Thread.sleep(20);
        }
    }

    private static ThinkingAnalyticsSDK ta() {
        return JSThinkData.thinkingAnalyticsSDK;
    }

    /**
     * Returns the account_id of each tracked event with this name, oldest first, as strings.
     * String.valueOf turns a JSON null into "null", which the login test expects for user_login.
     */
    private static List<String> tracked(String event) throws Exception {
        List<String> accounts = new ArrayList<>();
        for (JSONObject e : ta().getTrackedEvents()) {
            if (e.getString("event").equals(event)) {
                accounts.add(String.valueOf(e.get("account_id")));
            }
        }
        return accounts;
    }

    private static JSONObject lastProperties(String event) throws Exception {
        return TestHost.lastTracked(ta(), event).getJSONObject("properties");
    }

    @Test
    public void initSetsTheUserPropertiesAndStartsAutoTracking() throws Exception {
        JSONObject user = ta().getUserProperties();
        assertEquals("a", user.getString("platform"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), user.getString("user_appsflyer_token"));
        // Exactly one app-start event is expected, because init only runs while the field is null.
        assertEquals(1, tracked("ta_app_start").size());
    }

    @Test
    public void aKeyedEventIsTrackedUnderItsKeyWithTheCommonFields() throws Exception {
        JSLogDelegate.onLogEventTrace(app, "logevent_thinkdata",
                "{\"ta_key\":\"level_up\",\"stage\":\"3\",\"cid\":\"gp\",\"level\":7,\"uid\":42}");

        JSONObject props = lastProperties("level_up");
        assertEquals("3", props.getString("stage"));
        // The script's cid is tracked as channel and must not remain as cid. level and uid keep
        // their numeric types.
        assertEquals("gp", props.getString("channel"));
        assertEquals(7, props.getInt("level"));
        assertEquals(42, props.getInt("uid"));
        assertFalse(props.has("cid"));
        // The AppsFlyer id is added to the event properties even though the script did not send
        // it.
        assertEquals(JSAppsFlyer.getAppsflyerId(), props.getString("user_appsflyer_token"));
    }

    @Test
    public void aFirstTimeEventIsTrackedOncePerValueOfItsCheckField() throws Exception {
        String r1 = "{\"ta_key\":\"tutorial_done\",\"ta_first_key\":\"role\",\"role\":\"r1\"}";
        JSLogDelegate.onLogEventTrace(app, "logevent_first_ta", r1);
        // Sending r1 twice tracks it once, and role r2 tracks again, giving two events.
        // ta_first_key names the field whose value is checked (role), and it is left out of the
        // tracked properties.
        JSLogDelegate.onLogEventTrace(app, "logevent_first_ta", r1);
        JSLogDelegate.onLogEventTrace(app, "logevent_first_ta", r1.replace("r1", "r2"));

        assertEquals(2, tracked("tutorial_done").size());
        assertEquals("r2", lastProperties("tutorial_done").getString("role"));
        assertFalse(lastProperties("tutorial_done").has("ta_first_key"));
    }

    @Test
    public void loginTracksTheNewUserUnderItsIdAndLogoutLeavesIt() throws Exception {
        JSLogDelegate.onLogEventTrace(app, "logevent_login", "{\"uid\":42,\"cid\":\"gp\",\"new_user\":\"1\"}");
        assertEquals("42", JSThinkData.getTADistinctId());
        JSLogDelegate.onLoginout();

        // user_login is tracked with a null account_id. user_create, sent because new_user is 1,
        // and user_logout both carry 42. After logout the distinct id goes back to the device id.
        assertEquals(List.of("null"), tracked("user_login"));
        assertEquals(List.of("42"), tracked("user_create"));
        assertEquals(List.of("42"), tracked("user_logout"));
        assertEquals(JSThinkData.getTADeviceId(), JSThinkData.getTADistinctId());
    }

    @Test
    public void aScriptExceptionIsTrackedWithItsTextAndPlace() throws Exception {
        JSThinkData.traceJSException("TypeError: x is undefined", "main.js:10");

        JSONObject props = lastProperties("js_exp");
        assertEquals("TypeError: x is undefined", props.getString("msg_txt"));
        assertEquals("main.js:10", props.getString("msg_ext"));
        // The platform value a is added to the exception's properties, as it is to the user
        // properties.
        assertEquals("a", props.getString("platform"));
    }
}
