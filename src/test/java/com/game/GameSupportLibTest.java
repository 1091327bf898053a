/*
 * Drives GameSupportLib through the console of a running game Activity and checks what reaches the
 * script, the analytics SDK, the preferences, the back end and the process. Each test sends
 * command lines with call, then uses TestHost.pump to wait for the script messages or uploads it
 * needs, because the library answers on other threads. Tests that need the SDKs running call
 * initAsyn first. mark and lastTracked come from the GameOnConsole base; mark limits script
 * messages to those sent during the current test.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;

import com.game.core.lib.network.monitor.GameNetWorkMonitor;
import com.game.core.lib.utils.BaseSharePrefer;
import com.game.example.Console;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import testing.GameOnConsole;
import testing.TestHost;

/**
 * The entries of GameSupportLib as the example host uses them: its Activity forwards the lifecycle
 * and the console makes the script's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSupportLibTest extends GameOnConsole {
    /**
     * Sends one command line to the example's console and returns its text answer, which the
     * getter tests compare directly.
     */
    private String call(String line) throws Exception {
        return console.call(line);
    }

    @Test
    public void theActivityAndInitAsynBringUpEverySdkOnce() throws Exception {
        initAsyn();
        // The three messages come back asynchronously, so the test waits for all of them before
        // reading element 0. They are read from offset 0 rather than mark because setup may
        // already have sent them.
        TestHost.pump(() -> !TestHost.scriptMessages("get_kr_token", 0).isEmpty()
                && !TestHost.scriptMessages("fcm_token", 0).isEmpty()
                && !TestHost.scriptMessages("onSetupSuccess", 0).isEmpty());
        assertEquals(GameSupportLib.getALYToken(), TestHost.scriptMessages("get_kr_token", 0).get(0));
        assertFalse(call("getApsFId").isEmpty());

        // The saved duration must lie between 0 and 60,000. The same number, as text, must be the
        // msg_txt of the last lua_init_use_time event, so the stored value and the tracked value
        // come from one measurement.
        long useTime = BaseSharePrefer.getLong("init_asyn_use_time");
        assertTrue(String.valueOf(useTime), useTime >= 0 && useTime < 60_000);
        assertEquals(String.valueOf(useTime), lastTracked("lua_init_use_time").getJSONObject("properties").getString("msg_txt"));

        // A second initAsyn with different arguments must not replace the product id from the
        // first init.
        call("initAsyn pid-2 ch-2 td-other td-url");
        assertEquals("pid-1", GameSupportLib.getProductId());
    }

    @Test
    public void theGettersAnswerTheDeviceAndSdkIds() throws Exception {
        initAsyn();
        // getID1 is filled in asynchronously. Once it is set it must be 36 characters long, the
        // hyphenated text length of a UUID.
        TestHost.pump(() -> !GameSupportLib.getID1().isEmpty());
        assertEquals(36, call("getID1").length());
        String androidId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The platform can return null for ANDROID_ID, and getID2 must then answer an empty
        // string.
        assertEquals(androidId == null ? "" : androidId, call("getID2"));
        // The instance is looked up by the same app id, so its device id and distinct id can be
        // compared with what the console reports.
        ThinkingAnalyticsSDK td = ThinkingAnalyticsSDK.sharedInstance(game, "td-app", "");
        assertEquals(td.getDeviceId(), call("getTADevId"));
        assertEquals(td.getDistinctId(), call("getTADisId"));
    }

    @Test
    public void aLostNetworkIsToldToTheScriptAndAnswered() throws Exception {
        assertEquals("true", call("isNetworkAvailable"));
        // Binding happens asynchronously. A broadcast sent before isBinded turns true would not be
        // heard.
        TestHost.pump(() -> GameNetWorkMonitor.getInstance().isBinded());
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null active network info the platform reports no connection. The broadcast then
        // makes the monitor read it again.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The status is matched as exact JSON text, so key order and spacing must stay as shown.
        TestHost.pump(() -> TestHost.scriptMessages("net_work_change", mark).contains("{\"status\":false,\"wifi\":false}"));
        assertEquals("false", call("isNetworkAvailable"));
    }

    @Test
    public void pausingEndsTheSessionForThePlayer() throws Exception {
        initAsyn();
        // The player id 42 set here must appear as U in the first element of the T02 upload that
        // pause sends.
        call("protocolInvoke login_succuss {\"uid\":\"42\",\"type\":1}");
        assertEquals("42", call("getPlayerId"));
        call("pause");
        TestHost.pump(() -> TestHost.uploaded(Console.backend, "T02") != null);
        assertEquals("42", new JSONArray(TestHost.uploaded(Console.backend, "T02").getString("value")).getJSONObject(0).getString("U"));
        // resume must set the public isResumed flag again.
        call("resume");
        assertTrue(GameSupportLib.isResumed);
    }

    @Test
    public void quittingUnbindsTheNetworkAndKillsTheProcess() throws Exception {
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM. This lets
        // the test check afterwards that the monitor was also unbound.
        assertEquals("process killed", call("quit"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(GameNetWorkMonitor.getInstance().isBinded());
    }

    @Test
    public void aNotificationOpenIsTracked() throws Exception {
        initAsyn();
        // The noti_id from the notification payload must be copied into the properties of the
        // notification_click event.
        call("onGetFcmNotificationData {\"noti_id\":\"n7\"}");
        assertEquals("n7", lastTracked("notification_click").getJSONObject("properties").getString("noti_id"));
    }

    @Test
    public void aDeepLinkReachesTheScriptOnceThePlayerIsLoggedIn() throws Exception {
        // The link is delivered before login. The script gets deeplink_query only after
        // login_succuss, with act and actval as separate fields and the raw query string under
        // body.
        String link = "deep_link_value=" + game.getPackageName() + "://game?act=bonus&actval=7";
        call("onGetAppLinkData " + link);
        call("protocolInvoke login_succuss {\"uid\":\"42\",\"type\":1}");
        TestHost.pump(() -> !TestHost.scriptMessages("deeplink_query", mark).isEmpty());
        JSONObject query = new JSONObject(TestHost.scriptMessages("deeplink_query", mark).get(0));
        assertEquals("bonus", query.getString("act"));
        assertEquals("7", query.getString("actval"));
        assertEquals("act=bonus&actval=7", query.getString("body"));
    }
}
