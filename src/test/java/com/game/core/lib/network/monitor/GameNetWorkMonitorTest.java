/*
 * Checks the singleton network monitor. Once it is bound to the application's connectivity
 * broadcasts, each change is passed to every added callback as an available/wifi pair, and after
 * unbinding no further calls arrive. Broadcast receivers run on the main looper, so every
 * broadcast is followed by idling that looper before the recorded list is read.
 */
package com.game.core.lib.network.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameNetWorkMonitorTest {

    @Test
    public void networkChangeReachesEachCallbackUntilUnbound() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> seen = new ArrayList<>();
        GameNetWorkMonitor monitor = GameNetWorkMonitor.getInstance();
        monitor.bindIntoConnectivity(app);
        assertTrue(monitor.isBinded());
        monitor.addNetworkCallback((available, wifi) -> seen.add(available + "/" + wifi));

        // A connected Wi-Fi network must arrive as true/true, and the null network set next must
        // arrive as false/false, in that order.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("true/true", "false/false"), seen);

        monitor.unbindConnectivity(app);
        assertFalse(monitor.isBinded());
        // After unbinding, one more broadcast must leave exactly two entries, which shows the
        // receiver is gone.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
    }
}
