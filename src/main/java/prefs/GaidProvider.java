package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.peldetro.common.base.utils.ALYAdvertisingIdClient;
import com.zaltavik.analysis.utils.Logger;

import app.constants.HttpConstants;

/**
 * The analytics SDK's preference store, which also fetches and keeps the advertising id. Until
 * init runs, reads give defaults ("" for strings) and writes are dropped.
 */
public class GaidProvider {
    private static SharedPreferences prefs;

    public static boolean isInitialized() {
        return prefs != null;
    }

    public static synchronized void init(Context context) {
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences("aly_analysis", Context.MODE_PRIVATE);
        }
    }

    /**
     * Reads the advertising id from Play services and keeps it under PREF_GAID. It blocks, so it
     * runs off the main thread. Returns the kept id, "" when there is none.
     */
    public static String fetchGaid(Context context) {
        try {
            String id = ALYAdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            if (!TextUtils.isEmpty(id)) {
                putString(HttpConstants.PREF_GAID, id);
            }
        } catch (Exception e) {
            Logger.debug("advertising id unavailable: " + e);
        }
        return getString(HttpConstants.PREF_GAID);
    }

    public static String getString(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static int getInt(String key) {
        return prefs == null ? 0 : prefs.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static long getLong(String key) {
        return prefs == null ? 0 : prefs.getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static boolean getBoolean(String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /** Moves a string value to a new key. */
    public static void migrateKey(String from, String to) {
        if (prefs != null) {
            prefs.edit().putString(to, getString(from)).remove(from).apply();
        }
    }
}
