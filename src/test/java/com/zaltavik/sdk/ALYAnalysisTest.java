/*
 * Checks the analytics SDK against a BackendServer for user ids, event uploads, log reports, the
 * install report, data requests, login, foreground time and the privacy switch. The @Before method
 * sets up the server, the install referrer, the stored referrer data and the early ids, then runs
 * a single init. It keeps the server and the init results in static fields. Tests then read what
 * the server received through uploaded and the server's own lists, finding events by key or taking
 * the last login rather than assuming an empty server.
 */
package com.zaltavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.android.installreferrer.api.InstallReferrerClient;
import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.utils.crypto.CryptoUtils;
import com.zaltavik.zflog.ZFLogReport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import abtest.AbTestListener;
import app.constants.HttpConstants;
import backend.BackendServer;
import callback.ReportCallback;
import data.DataListener;
import login.LoginListener;
import prefs.GaidProvider;
import testing.TestHost;

/**
 * The analytics SDK against the back-end stand-in. The SDK is a process-wide singleton, so it is
 * initialized once, by the first test to run, and every test goes on from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ALYAnalysisTest {
    private static BackendServer server;
    /**
     * The user ids the single init answered, compared in initGivesTheUserIdNowAndByListener.
     */
    private static List<String> initResults;

    @Before
    public void initOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered on every run, outside the once-only block.
        TestHost.registerAdvertisingIdService(app);
        if (server == null) {
            server = TestHost.startBackend();
            // off_key is switched off before init, so anEventSwitchedOffByTheConfigIsDropped can
            // log it and find nothing uploaded.
            server.setEventEnabled("off_key", false);
            // The referrer marks an organic install and carries the hashed-source key with value
            // abc, which theInstallIsReportedOnce expects hashed with the customer id.
            String referrer = "utm_source=google-play&utm_medium=organic&" + HttpConstants.KEY_HASHED_SOURCE + "=abc";
            InstallReferrerClient.setInstallReferrer(referrer);
            GaidProvider.init(app);
            // The same referrer is also stored URL-encoded under the referrer data key.
            GaidProvider.putString(HttpConstants.KEY_REFERRER_DATA, URLEncoder.encode(referrer, "UTF-8"));
            // The customer, AF and Firebase ids are set before init;
            // idsSetBeforeInitReachTheBackEndAfterIt and theInstallIsReportedOnce check that they
            // are sent after it.
            ALYAnalysis.setCustomerId("cust-1");
            ALYAnalysis.setAFId("af-early");
            ALYAnalysis.setFirebaseId("fb-early");
            initResults = TestHost.initAnalytics(app, "pid-1", "ch-1");
        }
    }

    private static JSONObject uploaded(String key) {
        // The tests treat a null result as nothing uploaded yet under that key.
        return TestHost.uploaded(server, key);
    }

    @Test
    public void initGivesTheUserIdNowAndByListener() throws Exception {
        String userId = ALYAnalysis.getUserId();
        assertTrue(userId.startsWith("u"));
        // The listener passed to init answered exactly once, with the id getUserId now returns.
        assertEquals(List.of(userId), initResults);
        List<String> later = new CopyOnWriteArrayList<>();
        ALYAnalysis.registGetUserIdListener(new GetUerIdListener() {
            @Override
            public void onSuccess(String id) {
                later.add(id);
            }

            @Override
            public void onFail(String msg) {
                later.add("fail");
            }
        });
        // A listener registered after init is answered with the known id at once, without a pump.
        assertEquals(List.of(userId), later);
        assertEquals("pid-1", ALYAnalysis.getProductId());
    }

    @Test
    public void idsSetBeforeInitReachTheBackEndAfterIt() throws Exception {
        String userId = ALYAnalysis.getUserId();
        // The AF id is read from the server for this user id, the Firebase id from an uploaded
        // event.
        TestHost.pump(() -> "af-early".equals(server.afId(userId)) && uploaded(HttpConstants.EVENT_FIREBASE_ID) != null);
        assertEquals("fb-early", uploaded(HttpConstants.EVENT_FIREBASE_ID).getString("value"));
        String openId = ALYAnalysis.getOpenId(RuntimeEnvironment.getApplication());
        // The open id is 36 characters long, and getDid returns the same value.
        assertEquals(36, openId.length());
        assertEquals(openId, ALYAnalysis.getDid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void keyedEventsAreStoredAndUploadedWithTheirValues() throws Exception {
        ALYAnalysis.log("lvl_up", "7");
        Map<String, String> fields = new HashMap<>();
        fields.put("item", "sword");
        ALYAnalysis.log("shop", fields);
        TestHost.pump(() -> uploaded("lvl_up") != null && uploaded("shop") != null);

        assertEquals("7", uploaded("lvl_up").getString("value"));
        // A map logged with log(key, fields) is uploaded as a JSON array string, so item is read
        // from its first object; the token field carries the user id.
        assertEquals("sword", new JSONArray(uploaded("shop").getString("value")).getJSONObject(0).getString("item"));
        assertEquals(ALYAnalysis.getUserId(), uploaded("shop").getString("token"));
    }

    @Test
    public void anEventSwitchedOffByTheConfigIsDropped() throws Exception {
        ALYAnalysis.log("off_key");
        ALYAnalysis.log("on_key");
        // on_key is logged after off_key and awaited before off_key is checked as absent.
        TestHost.pump(() -> uploaded("on_key") != null);
        assertEquals(null, uploaded("off_key"));
    }

    @Test
    public void logReportsAreAnsweredOkAndRetriedAfterAnError() throws Exception {
        Map<String, String> extra = new HashMap<>();
        // The value stored under EXTRA_MAP_KEY is expected back in the report's extra parameter.
        extra.put(HttpConstants.EXTRA_MAP_KEY, "vip");
        ALYAnalysis.setExtra(extra);
        List<String> results = new CopyOnWriteArrayList<>();
        ZFLogReport.setOuterListener(new ReportCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFail(String msg) {
                results.add(msg);
            }
        });
        assertTrue(ZFLogReport.logReportWithServer("order-1", "s1", "pay", "{\"price\":\"0.99\"}"));
        TestHost.pump(() -> results.size() == 1);
        // The server fails the next report once, yet the results still hold two ok entries, so the
        // failed order-2 report is retried and only its success reaches the listener.
        server.failNextReports(1);
        ZFLogReport.logReport("order-2", "pay", "{}");
        TestHost.pump(() -> results.size() == 2);

        assertEquals(List.of("ok", "ok"), results);
        // The first report is order-1. Its reason, app id and extra are compared. The JSONObject
        // constructor throws if the device field is not valid JSON, which fails the test.
        Map<String, String> report = server.reports().get(0);
        assertEquals("order-1", report.get(HttpConstants.PARAM_REASON));
        assertEquals("pid-1", report.get(HttpConstants.PARAM_APP_ID));
        assertEquals("vip", report.get(HttpConstants.PARAM_EXTRA));
        new JSONObject(report.get(HttpConstants.PARAM_DEVICE));
    }

    @Test
    public void theInstallIsReportedOnce() throws Exception {
        // Install sending is awaited through the flag stored under KEY_INSTALL_SENT; exactly one
        // install on the server shows it was sent once.
        TestHost.pump(() -> "1".equals(GaidProvider.getString(HttpConstants.KEY_INSTALL_SENT)));
        assertEquals(1, server.installs().size());
        Map<String, String> install = server.installs().get(0);
        assertEquals("pid-1", install.get(HttpConstants.KEY_PRODUCT_ID));
        assertEquals("cust-1", install.get(HttpConstants.KEY_CUSTOMER_ID));
        assertEquals(HttpConstants.VALUE_ORGANIC, install.get(HttpConstants.KEY_SOURCE_TYPE));
        // The hashed source is the hash of the customer id, the salt and the referrer's abc,
        // joined in that order.
        assertEquals(CryptoUtils.encrypt(HttpConstants.HASH_ALGORITHM, "cust-1" + HttpConstants.SALT + "abc"),
                install.get(HttpConstants.KEY_HASHED_SOURCE));
    }

    /** Collects what a data request or an init answers. */
    static class Answers implements PayUserLayerDataListener, AFConversionDataResultListener, DataListener, AbTestListener,
            ALYAnalysis.TasdkinitializdListener {
        /**
         * One pair of onSuccess(String) and onFail(String) serves every listener interface Answers
         * implements. Failures are stored with a fail: prefix, so each test compares a single
         * list.
         */
        final List<String> values = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(String value) {
            values.add(value);
        }

        @Override
        public void onFail(String message) {
            values.add("fail: " + message);
        }
    }

    @Test
    public void dataRequestsAnswerTheirValueOrTheirError() throws Exception {
        // Non-organic conversion data: getConversionData answers its campaign, spring, and
        // getDLData the whole data as JSON carrying deep_link_value.
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("campaign", "spring");
        conversion.put("deep_link_value", "shop");
        Answers campaign = new Answers();
        ALYAnalysis.getConversionData(conversion, campaign);
        Answers dl = new Answers();
        ALYAnalysis.getDLData(conversion, dl);
        Answers ab = new Answers();
        ALYAnalysis.getUserABTestData(ab);
        Answers payLayer = new Answers();
        ALYAnalysis.getPayUserLayerData(payLayer);
        Answers noStatus = new Answers();
        // Data without an af_status field is refused with the no af_status message; data that has
        // af_status only as a value is sent, and the server's 400 is passed on.
        ALYAnalysis.getConversionData("{\"campaign\":\"spring\"}", noStatus);
        Answers rejected = new Answers();
        ALYAnalysis.getConversionData("{\"note\":\"af_status\"}", rejected);
        // Six requests were made, so pump waits for six answers in all, values and failures alike.
        TestHost.pump(() -> campaign.values.size() + dl.values.size() + ab.values.size() + payLayer.values.size()
                + noStatus.values.size() + rejected.values.size() == 6);

        assertEquals(List.of("spring"), campaign.values);
        assertEquals("shop", new JSONObject(dl.values.get(0)).getString("deep_link_value"));
        // The ab test value is only checked to be A or B, and the pay layer answer to be all
        // digits.
        assertTrue(new JSONObject(ab.values.get(0)).getString("ab").matches("[AB]"));
        assertTrue(payLayer.values.get(0).matches("\\d+"));
        assertTrue(noStatus.values.get(0).startsWith("fail: param has no af_status"));
        assertTrue(rejected.values.get(0).startsWith("fail: server answered an error code : 400"));
    }

    @Test
    public void aLoginIsReportedWithItsTypeAndToken() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        ALYLogin.setLoginListener(new LoginListener() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onFail(String msg) {
                results.add("fail " + msg);
            }
        });
        // The second argument is empty; type, cpid and open_token are what the server's login
        // record is checked for.
        ALYLogin.facebookLogin("player-9", "", "fb-token");
        TestHost.pump(() -> !results.isEmpty());

        assertEquals("{\"code\":200}", results.get(0));
        // The last login the server recorded is the one this call produced.
        Map<String, String> login = server.logins().get(server.logins().size() - 1);
        assertEquals(HttpConstants.LOGIN_TYPE_FACEBOOK, login.get("login_type"));
        assertEquals("player-9", login.get("cpid"));
        assertEquals("fb-token", login.get("open_token"));
    }

    @Test
    public void theForegroundTimeIsReportedWhenTheAppGoesToTheBackground() throws Exception {
        ALYAnalysis.openAlyAutoDuration(RuntimeEnvironment.getApplication());
        ALYAnalysis.setAlyAutoDurationParam("s1", "10", "2", "1");
        // The first activity runs 61 s and then pauses. The second starts before the first stops,
        // so the app stays in the foreground. After 30 s more the second pauses and stops, which
        // sends the app to the background. T is therefore expected as 61 + 30 = 91 and H as 0.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        second.pause().stop();
        TestHost.pump(() -> uploaded("T02") != null);

        JSONObject fields = new JSONArray(uploaded("T02").getString("value")).getJSONObject(0);
        assertEquals("91", fields.getString("T"));
        assertEquals("0", fields.getString("H"));
        // Of the duration params s1, 10, 2 and 1, only s1 is checked, as server_id.
        assertEquals("s1", fields.getString("server_id"));
    }

    @Test
    public void disablingPrivacyAccessIsKept() {
        assertTrue(ALYAnalysis.getAccessPrivacyInformation());
        ALYAnalysis.disableAccessPrivacyInformation();
        assertFalse(ALYAnalysis.getAccessPrivacyInformation());
        // Disabling also stores 1 under KEY_DISABLE_PRIVACY.
        assertEquals(1, GaidProvider.getInt(HttpConstants.KEY_DISABLE_PRIVACY));
    }
}
