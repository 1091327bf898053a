package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.module.JSGameInvoke;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.peldetro.network.NetworkUtil;
import com.zaltavik.sdk.ALYAnalysis;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the host gives the library in tests: the device's advertising-id service, the back end,
 * the script side of the engine, and a clock that moves on.
 */
public class TestHost {

    /** Registers the advertising-id stand-in, which every fetch of the id binds to. */
    public static void registerAdvertisingIdService(Application app) {
        Intent intent = new Intent(AdvertisingIdService.ACTION).setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()),
                new AdvertisingIdService().onBind(intent));
    }

    /** Starts the back end on a free port and points the SDKs at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty(NetworkUtil.BACKEND_PROPERTY, server.url());
        return server;
    }

    /**
     * Initializes the analytics SDK against the back end, waits for its user id and returns what
     * the init listener got.
     */
    public static List<String> initAnalytics(Application app, String productId, String channel) throws Exception {
        final List<String> results = new CopyOnWriteArrayList<>();
        ALYAnalysis.init(app, productId, channel, new ALYAnalysis.TasdkinitializdListener() {
            @Override
            public void onSuccess(String userId) {
                results.add(userId);
            }

            @Override
            public void onFail(String msg) {
                results.add("fail: " + msg);
            }
        });
        pump(() -> !results.isEmpty());
        assertTrue(results.toString(), !results.get(0).startsWith("fail"));
        return results;
    }

    /** Runs the main and work loopers and moves the clock on until the condition holds. */
    public static void pump(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step(100, 5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper with the clock moved on by clockMillis, then the work looper, then waits sleepMillis. */
    public static void step(long clockMillis, long sleepMillis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
        if (BaseThreadHelper.workHandler != null) {
            shadowOf(BaseThreadHelper.workHandler.getLooper()).idle();
        }
        Thread.sleep(sleepMillis);
    }

    /** The first event of this key that the back end got, or null. */
    public static JSONObject uploaded(BackendServer server, String key) {
        for (JSONObject event : server.events()) {
            if (event.optString("key").equals(key)) {
                return event;
            }
        }
        return null;
    }

    /** The last event of this name that the ThinkingData instance tracked. */
    public static JSONObject lastTracked(ThinkingAnalyticsSDK sdk, String event) throws JSONException {
        List<JSONObject> events = sdk.getTrackedEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getString("event").equals(event)) {
                return events.get(i);
            }
        }
        throw new AssertionError("no " + event + " tracked");
    }

    /** Opens event delivery to the script: a registered callback, a resumed game, a surface. */
    public static void openScript() {
        JSGameInvoke.setInvokeFunction(1);
        JSGameInvoke.setResumed(true);
        JSGameInvoke.onSurfaceCreate();
    }

    /** The invokedByNative events the script got so far, each {"func": ..., "msg": ...}. */
    public static List<JSONObject> scriptEvents() throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (String script : CocosJavascriptJavaBridge.getEvaluatedScripts()) {
            events.add(new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))));
        }
        return events;
    }

    /** How many script events there were so far; a mark for scriptMessages. */
    public static int scriptMark() {
        return CocosJavascriptJavaBridge.getEvaluatedScripts().size();
    }

    /** The messages of the script events of this function after the mark, in order. */
    public static List<String> scriptMessages(String func, int mark) {
        List<String> messages = new ArrayList<>();
        try {
            List<JSONObject> events = scriptEvents();
            for (JSONObject event : events.subList(mark, events.size())) {
                if (event.getString("func").equals(func)) {
                    messages.add(event.getString("msg"));
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return messages;
    }
}
