/*
 * Checks that conversion data given to JSKRSdk before initKRSDK is kept and sent to the back end
 * once initialization succeeds. An advertising-id service and a back-end server are set up first.
 * The test then waits with TestHost.pump until the server has received a conversion.
 */
package com.game.sdk.logsdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zaltavik.sdk.ALYAnalysis;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import testing.TestHost;

/** AppsFlyer conversion data that arrives before the analytics SDK is up, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JSKRSdkTest {

    @Test
    public void conversionDataKeptBeforeInitReachesTheBackEndOnceInitSucceeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.registerAdvertisingIdService(app);
        BackendServer server = TestHost.startBackend();

        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("campaign", "spring");
        // The data is handed over before initKRSDK; this early arrival is the case under test.
        JSKRSdk.onConversionData(conversion);
        JSKRSdk.initKRSDK(app, "pid-kr", "ch-kr");
        // pump returns once the server holds at least one conversion. The size check below then
        // rules out a duplicate send.
        TestHost.pump(() -> !server.conversions().isEmpty());

        List<JSONObject> received = server.conversions();
        assertEquals(1, received.size());
        assertEquals("spring", received.get(0).getString("campaign"));
        // The forwarded record must carry the analytics user id in its token field, alongside the
        // original campaign.
        assertEquals(ALYAnalysis.getUserId(), received.get(0).getString("token"));
    }
}
