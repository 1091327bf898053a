package com.peldetro.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static int sLogCheckState = -1;

    public static boolean isLogFileCheckEnabled() {
        return true;
    }

    /**
     * Returns null when the service lookup throws or no network is active, so callers must handle
     * null.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager cm
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Throwable t) {

        }
        return networkInfo;
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(getNetworkInfo(context));
    }

    /**
     * A null info counts as disconnected.
     */
    public static boolean isConnected(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
