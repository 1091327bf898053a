package com.peldetro.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    /**
     * System property naming the back end (scheme, host and port, e.g. "http://127.0.0.1:8080")
     * that replaces the host of every URL the SDKs call. Unset, the code's own URLs stand.
     */
    public static final String BACKEND_PROPERTY = "backend.url";

    /** The URL with its scheme and host replaced by the back-end setting, when one is set. */
    public static String resolveUrl(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(backend) || TextUtils.isEmpty(url) || !url.contains("://")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return backend + (path < 0 ? "" : url.substring(path));
    }

    /**
     * A GET, or a POST of the body when there is one, to the resolved URL; returns the body of a
     * 200 answer and throws on any other.
     */
    public static String request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
