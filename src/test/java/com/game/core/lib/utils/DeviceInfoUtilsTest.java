/*
 * Checks the device facts that DeviceInfoUtils reads. The advertising id is fetched asynchronously
 * through a registered service. The package, version, time zone, model, locale, screen and memory
 * values are compared against the device Robolectric is configured with.
 */
package com.game.core.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void advertisingIdComesThroughTheDeviceService() throws Exception {
        // Registers the service that getGaidAsyn reads the id from.
        TestHost.registerAdvertisingIdService(app);

        DeviceInfoUtils.getGaidAsyn(app);
        // The id arrives from another thread, so the loop idles the main looper and sleeps 10 ms,
        // at most 500 times (about 5 seconds). getGaid(null) reads the cached value without a
        // context, and getGaid(app) must return the same value.
        for (int i = 0; i < 500 && DeviceInfoUtils.getGaid(null).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(36, DeviceInfoUtils.getGaid(null).length());
        assertEquals(DeviceInfoUtils.getGaid(null), DeviceInfoUtils.getGaid(app));
    }

    @Test
    @Config(qualifiers = "en-rUS-w360dp-h640dp-xhdpi")
    public void deviceFactsForTheSupportEmail() throws Exception {
        // Installs package info with version 1.2 and code 7 so the version getters have known
        // values to return.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "1.2";
        info.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(info);

        assertEquals("com.game", DeviceInfoUtils.getPackageName(app));
        assertEquals("1.2", DeviceInfoUtils.getVersionName(app));
        assertEquals(7, DeviceInfoUtils.getVersionCode(app));
        assertEquals(TimeZone.getDefault().getID(), DeviceInfoUtils.getTz());
        assertEquals(Build.MODEL, DeviceInfoUtils.getModel());
        assertEquals(Build.VERSION.SDK_INT, DeviceInfoUtils.getOsVersion());
        assertEquals("en", DeviceInfoUtils.getLanguage(app));
        // The qualifiers give 360x640 dp at xhdpi, which has a density factor of 2, so the screen
        // is 720x1280 pixels.
        assertEquals("720x1280", DeviceInfoUtils.getScreenSize(app));
        // Only the relation between the two is checked, because the actual memory figures depend
        // on the environment.
        assertTrue(DeviceInfoUtils.getTotalMemory(app) >= DeviceInfoUtils.getAvailMemory(app));
        assertFalse(DeviceInfoUtils.isPad(app));
    }
}
