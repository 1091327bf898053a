/*
 * Sends protocolInvoke keys through the console of a running game Activity and checks their
 * effects on script messages, started activities, system services and the SDK classes. invoke
 * builds one command line from a key and a value, and messages filters script messages from mark
 * onward. Asynchronous results are awaited with TestHost.pump. Started activities are read from
 * the Activity's shadow; getNextStartedActivity consumes the intent it returns, so a later
 * assertNull means no further start happened.
 */
package com.game.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;

import com.facebook.login.LoginActivity;
import com.game.GameSupportLib;
import com.game.core.lib.utils.AccessPrivacyInfoManager;
import com.ms.sdk.AdTestSupport;
import com.ms.sdk.MsSDK;
import com.ms.sdk.privacy.PrivacyManager;
import com.zaltavik.sdk.ALYAnalysis;

import net.aihelp.ui.SupportScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import testing.GameOnConsole;
import testing.TestHost;

/**
 * The script's protocolInvoke commands, group by group, made by the example's console on its
 * running game Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolInvokeTest extends GameOnConsole {
    /**
     * Builds the line as protocolInvoke, then the key, then the value, and returns the console's
     * text answer. An empty value leaves a trailing space on the line.
     */
    private String invoke(String key, String value) throws Exception {
        return console.call("protocolInvoke " + key + " " + value);
    }

    private List<String> messages(String func) {
        return TestHost.scriptMessages(func, mark);
    }

    @Test
    public void adsShowAnInterstitialAndTellTheScript() throws Exception {
        // isADReady is asked only after the load-success event for default_il has reached the
        // script.
        invoke("sdk_ad_init", "client-1");
        String loaded = "{\"e_id\":\"adevent_il_load_success\",\"place_id\":\"default_il\"}";
        TestHost.pump(() -> messages("ad_event_call").contains(loaded));
        assertEquals("true", console.call("isADReady 0"));
        invoke("ad_event_il_show", "default_il");
        // The ad screen is started asynchronously. It is then opened and closed through
        // AdTestSupport so that the close event is sent.
        TestHost.pump(() -> shadowOf(game).peekNextStartedActivity() != null);
        AdTestSupport.close(AdTestSupport.openAdScreen(game));
        TestHost.pump(() -> messages("ad_event_call").contains("{\"e_id\":\"adevent_il_close\"}"));

        List<String> events = messages("ad_event_call");
        // The show event must be second to last, directly before the close event.
        assertEquals("{\"e_id\":\"adevent_il_show\"}", events.get(events.size() - 2));
    }

    @Test
    public void sdkQueriesAnswerTheBuildAndTheDevice() throws Exception {
        // The build platform answers google. The next lines check the SDK level, the release name
        // and the installed version code.
        assertEquals("google", invoke("sdk_get_build_platform", ""));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), invoke("sdk_get_sdk_version", ""));
        assertEquals(Build.VERSION.RELEASE, invoke("sdk_get_system_version", ""));
        assertEquals(String.valueOf(game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode),
                invoke("sdk_get_game_version_code", ""));
        // An unknown query key gives an empty answer rather than an error.
        assertEquals("", invoke("sdk_no_such_query", ""));
        // The AB string is kept as given and read back unchanged by getABString.
        invoke("sdk_set_ab_string", "{\"ab\":\"B\"}");
        assertEquals("{\"ab\":\"B\"}", console.call("getABString"));
    }

    @Test
    public void filesAreHashedAndRemoved() throws Exception {
        // The string hash and the hash of a file holding the same bytes must be equal.
        assertEquals("5d41402abc4b2a76b9719d911017c592", invoke("sdk_md5_of_string", "hello"));
        File dir = new File(game.getFilesDir(), "res/pack");
        dir.mkdirs();
        File file = new File(dir, "a.txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        assertEquals("5d41402abc4b2a76b9719d911017c592", invoke("sdk_md5_of_file_path", file.getPath()));

        // Once the file is removed, hashing its path answers an empty string. Passing the parent
        // of dir then removes that whole folder, including pack.
        invoke("sdk_remove_file", file.getPath());
        assertFalse(file.exists());
        assertEquals("", invoke("sdk_md5_of_file_path", file.getPath()));
        invoke("sdk_remove_file", dir.getParent());
        assertFalse(dir.getParentFile().exists());
    }

    @Test
    public void aPrivacyDenialReachesTheAnalyticsAndAdSdks() throws Exception {
        // A grant of 0 must reach the library's own flag, the analytics SDK and the ad SDK's COPPA
        // status. A grant of 1 is then checked under CCPA.
        invoke("sdk_private_data_grant", "0");
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoAccepted(game));
        assertFalse(ALYAnalysis.getAccessPrivacyInformation());
        assertEquals(PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied,
                MsSDK.getAccessPrivacyInfoStatus(game, PrivacyManager.AccessPrivacyNameEnum.COPPA));

        invoke("sdk_private_data_grant", "1");
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(game));
        assertEquals(PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted,
                MsSDK.getAccessPrivacyInfoStatus(game, PrivacyManager.AccessPrivacyNameEnum.CCPA));
    }

    @Test
    public void theFaqForANewerVersionIsNotShown() throws Exception {
        // The FAQ with version 5 starts nothing, and the one with version -1 opens with entrance
        // E1.
        invoke("sdk_ai_help_init", "{\"app_key\":\"k\",\"domain\":\"help.example\",\"app_id\":\"a\"}");
        invoke("sdk_ai_help_show_fqa", "{\"version\":\"5\",\"entranceId\":\"E1\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
        invoke("sdk_ai_help_show_fqa", "{\"version\":\"-1\",\"entranceId\":\"E1\"}");
        assertEquals("E1", shadowOf(game).getNextStartedActivity().getStringExtra(SupportScreenActivity.EXTRA_ENTRANCE_ID));
    }

    @Test
    public void payCommandsUseTheBillingThatTheActivityConnected() throws Exception {
        // The price query waits for onQuerySuccess. onSetupSuccess is read from offset 0 because
        // billing was connected when the Activity started, before mark. The price then comes from
        // the queried details.
        invoke("pay_query_skuids", "[\"gem_100\"]");
        TestHost.pump(() -> !messages("onQuerySuccess").isEmpty());
        assertFalse(TestHost.scriptMessages("onSetupSuccess", 0).isEmpty());
        assertEquals("$0.99", invoke("pay_get_skuid_price", "gem_100"));
    }

    @Test
    public void soundFeedbackVibratesAPatternScaledToItsLength() throws Exception {
        // A request of 400 with way 1 must start a vibration with exactly the pattern shown.
        // sound_is_pad answers 0 on this phone-sized configuration.
        invoke("sound_feedback", "{\"mil\":400,\"way\":1}");
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals("[100, 200, 50, 100, 50, 100]", java.util.Arrays.toString(shadowOf(vibrator).getPattern()));
        assertEquals("0", invoke("sound_is_pad", ""));
    }

    @Test
    public void aFacebookLoginComesBackThroughTheActivityAndTheLoginSetsThePlayer() throws Exception {
        // The login starts LoginActivity for a result. The test builds that Activity from the
        // started intent, clicks the second child of its first content view, and passes the result
        // back to the game Activity. login_call must then carry status true and the token from the
        // result intent.
        invoke("login_fb_in", "");
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        TestHost.pump(() -> !messages("login_call").isEmpty());
        JSONObject login = new JSONObject(messages("login_call").get(0));
        assertTrue(login.getBoolean("status"));
        assertEquals(result.getStringExtra(LoginActivity.EXTRA_TOKEN), login.getString("token"));

        // login_succuss with type 2 sets the player id that GameSupportLib reports.
        invoke("login_succuss", "{\"uid\":\"42\",\"type\":2}");
        assertEquals("42", GameSupportLib.getPlayerId());
    }

    @Test
    public void logEventsCarryTheHotVersionUntilReportsAreDisabled() throws Exception {
        // initAsyn is needed for any event to be tracked. The hot version set here is added as
        // hot_ver to js_exp. logevent_thinkdata uses ta_key as the event name and passes lvl as an
        // integer property.
        initAsyn();
        invoke("logevent_set_hot_version", "1.2.3");
        invoke("logevent_exp", "boom");
        assertEquals("1.2.3", lastTracked("js_exp").getJSONObject("properties").getString("hot_ver"));
        invoke("logevent_thinkdata", "{\"ta_key\":\"lvl_up\",\"lvl\":3}");
        assertEquals(3, lastTracked("lvl_up").getJSONObject("properties").getInt("lvl"));

        // After logevent_disable_ta the later js_exp is not tracked, so the last recorded one
        // still carries boom.
        invoke("logevent_disable_ta", "");
        invoke("logevent_exp", "later");
        assertEquals("boom", lastTracked("js_exp").getJSONObject("properties").getString("msg_txt"));
    }

    @Test
    public void aToastTipIsNotShownInAReleaseBuild() throws Exception {
        invoke("show_toast_tip", "hello");
        // A condition that is already true makes pump run the pending work once, so a posted toast
        // would have appeared before the check.
        TestHost.pump(() -> true);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theWirelessSettingsOpen() throws Exception {
        invoke("open_wireless_setting", "");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void aSupportEmailNeedsAnAddressAndCarriesTheUserAndDevice() throws Exception {
        // Without an address no mail intent is started. With one, the intent is SENDTO to a mailto
        // URI, the subject contains the UID marker, and the body contains the coins line and the
        // fixed message text.
        invoke("post_email", "{\"title\":\"Help\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
        invoke("post_email", "{\"address\":\"help@example.com\",\"uid\":\"42\",\"coins\":\"900\",\"vip\":\"1\"}");
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("_Android_UID_42_V"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("coins:900\n") && body.contains("Your message:\u3010Join Club!\u3011"));
    }
}
