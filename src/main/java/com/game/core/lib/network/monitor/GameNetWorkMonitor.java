/*
 * Tracks connectivity for the game layer. bindIntoConnectivity registers a receiver on the
 * application context and unbindConnectivity removes it. Each broadcast reaches every added
 * callback as available and wifi flags. boundContext doubles as the bound state and is guarded by
 * the instance lock.
 */
package com.game.core.lib.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldetro.network.NetworkUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to connectivity changes once bound and tells each added GameNetWorkCallback whether a
 * network is available and whether it is Wi-Fi.
 */
public class GameNetWorkMonitor {
    private static final GameNetWorkMonitor sInstance = new GameNetWorkMonitor();

    private final CopyOnWriteArrayList<GameNetWorkCallback> callbacks = new CopyOnWriteArrayList<>();
    private Context boundContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = NetworkUtil.getNetworkInfo(context);
            boolean available = NetworkUtil.isConnected(info);
            // Wifi is true only when a network is available, so a disconnect reports false, false.
            boolean wifi = available && info.getType() == ConnectivityManager.TYPE_WIFI;
            for (GameNetWorkCallback callback : callbacks) {
                callback.onNetWorkChanged(available, wifi);
            }
        }
    };

    public static GameNetWorkMonitor getInstance() {
        return sInstance;
    }

    public synchronized boolean isBinded() {
        return boundContext != null;
    }

    public synchronized void bindIntoConnectivity(Context context) {
        // A second bind or a null context does nothing, so the receiver is registered at most
        // once.
        if (boundContext != null || context == null) {
            return;
        }
        boundContext = context.getApplicationContext();
        boundContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unbindConnectivity(Context context) {
        if (boundContext == null) {
            return;
        }
        // Unregisters from the stored application context; the context argument is not used.
        boundContext.unregisterReceiver(receiver);
        boundContext = null;
    }

    public void addNetworkCallback(GameNetWorkCallback callback) {
        // Null is ignored, and a callback already present is not added again.
        if (callback != null) {
            callbacks.addIfAbsent(callback);
        }
    }
}
