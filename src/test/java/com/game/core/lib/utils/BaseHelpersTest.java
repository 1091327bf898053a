/*
 * Tests the static helpers for preferences, the work thread and base request data. These helpers
 * keep their state in static fields, so reset clears the preference store and both handlers before
 * each test; without that, one test's setup would change the next test's results.
 */
package com.game.core.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        BaseSharePrefer.prefs = null;
        BaseThreadHelper.mainHandler = null;
        BaseThreadHelper.workHandler = null;
    }

    @Test
    public void prefsDropWritesUntilCreated() {
        // Before createSharePrefers runs, writes are dropped, and reads give an empty string and
        // false instead of failing.
        BaseSharePrefer.putString("k", "v");
        BaseSharePrefer.putInt("n", 3);
        assertEquals("", BaseSharePrefer.getString("k"));
        assertFalse(BaseSharePrefer.contains("k"));

        BaseSharePrefer.createSharePrefers(app);
        // After creation a key that was never stored reads as null, unlike the empty string
        // returned before creation. This shows the earlier writes left nothing behind.
        assertNull(BaseSharePrefer.getString("k"));
        BaseSharePrefer.putString("k", "v");
        BaseSharePrefer.putInt("n", 3);
        assertEquals("v", BaseSharePrefer.getString("k"));
        assertEquals(3, BaseSharePrefer.getInt("n"));
    }

    @Test
    public void delayedTaskRunsOnTheWorkThreadAfterItsDelay() {
        BaseThreadHelper.initWorkHandler();
        List<String> ran = new ArrayList<>();
        // The task has a 500 ms delay. Idling 499 ms must leave it unrun, and 1 ms more must run
        // it on the thread named game_suport_lib, which proves both the delay and the thread.
        BaseThreadHelper.runOnWorkThread(() -> ran.add(Thread.currentThread().getName()), 500);

        shadowOf(BaseThreadHelper.workHandler.getLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(ran.isEmpty());
        shadowOf(BaseThreadHelper.workHandler.getLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("game_suport_lib"), ran);
    }

    @Test
    public void deviceDetailsGoIntoBaseConfigOnlyWithConsent() {
        BaseSharePrefer.createSharePrefers(app);
        AccessPrivacyInfoManager.setPrivacyInfoAccepted(false);
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoAccepted(app));
        // extParams is cleared first so an m key left by an earlier call cannot make the next
        // assertion pass or fail by accident.
        BaseDataHelper.extParams.clear();
        BaseDataHelper.initBaseConfig(app, "pid1", "a");
        // Without consent, initBaseConfig still records the product id as _pid and the package as
        // pkg, but leaves out the device key m.
        assertEquals("pid1", BaseDataHelper.buildRequestDataMap(false).get("_pid"));
        assertEquals("com.game", BaseDataHelper.extParams.get("pkg"));
        assertFalse(BaseDataHelper.extParams.containsKey("m"));

        AccessPrivacyInfoManager.setPrivacyInfoAccepted(true);
        BaseDataHelper.initBaseConfig(app, "pid1", "a");
        // With consent, a second initBaseConfig adds m. buildRequestDataMap(true) then includes
        // ext as JSON text that contains that key.
        assertTrue(BaseDataHelper.buildRequestDataMap(true).get("ext").contains("\"m\""));
    }
}
