package com.game.sdk.logsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.peldetro.network.NetworkUtil;
import com.zaltavik.sdk.ALYAnalysis;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** AppsFlyer conversion data that arrives before the analytics SDK is up, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JSKRSdkTest {

    @Test
    public void conversionDataKeptBeforeInitReachesTheBackEndOnceInitSucceeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent adId = new Intent(AdvertisingIdService.ACTION).setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(adId,
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()),
                new AdvertisingIdService().onBind(adId));
        BackendServer server = BackendServer.start();
        System.setProperty(NetworkUtil.BACKEND_PROPERTY, server.url());

        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("campaign", "spring");
        JSKRSdk.onConversionData(conversion);
        JSKRSdk.initKRSDK(app, "pid-kr", "ch-kr");
        waitFor(() -> !server.conversions().isEmpty());

        List<JSONObject> received = server.conversions();
        assertEquals(1, received.size());
        assertEquals("spring", received.get(0).getString("campaign"));
        assertEquals(ALYAnalysis.getUserId(), received.get(0).getString("token"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
