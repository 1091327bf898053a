/*
 * Keeps one process-wide connectivity receiver and passes each change on to the registered
 * listeners. init registers the receiver once on the application context. Listeners may be added
 * before or after that, and addIfAbsent keeps any listener from being told twice.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldetro.network.NetworkUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analytics SDK's connectivity monitor: once initialized, it tells each listener of every
 * connectivity change.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    /**
     * Copy-on-write, so onReceive can iterate while other threads add or remove listeners.
     */
    private final CopyOnWriteArrayList<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;

    /**
     * Runs once per broadcast; mobile is true only when connected, so a disconnect always reports
     * false, false.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = NetworkUtil.getNetworkInfo(context);
            boolean connected = NetworkUtil.isConnected(info);
            boolean mobile = connected && info.getType() == ConnectivityManager.TYPE_MOBILE;
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChanged(connected, mobile);
            }
        }
    };

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void init(Context context) {
        if (!initialized) {
            // The application context keeps the receiver independent of the caller's own lifetime.
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            initialized = true;
        }
    }

    public void addListener(NetworkChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }
}
