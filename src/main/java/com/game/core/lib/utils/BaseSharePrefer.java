/*
 * Static access to one private SharedPreferences file for the process. createSharePrefers must be
 * called before any read or write. Until then, reads return defaults (0, "", false or the given
 * default) and writes are dropped without notice. Each write opens an editor and applies it right
 * away.
 */
package com.game.core.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置，使用静态变量，避免每次都读取
 */
public class BaseSharePrefer {
    public static SharedPreferences prefs = null;

    public static boolean contains(String key){
        if (!isCreated()) {
            return false;
        }
        return prefs.contains(key);
    }

    public static void createSharePrefers(Context context) {
        // Each call replaces prefs with the same fixed file.
        prefs = context.getSharedPreferences("game_shared_key_value_1.0", Context.MODE_PRIVATE);
    }

    public static boolean isCreated() {
        return prefs != null;
    }

    public static int getInt(String key) {
        if (!isCreated()) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    /**
     * Before creation this returns "", but after creation a missing key returns null, so callers
     * must handle both.
     */
    public static String getString(String key) {
        if (!isCreated()) {
            return "";
        }
        return prefs.getString(key, null);
    }

    public static long getLong(String key) {
        if (!isCreated()) {
            return 0;
        }
        return prefs.getLong(key, 0);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (!isCreated()) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        if (!isCreated()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right afterwards already sees the new value.
        editor.apply();
    }

    public static void putLong(String key, long value) {
        if (!isCreated()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        if (!isCreated()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean flag) {
        if (!isCreated()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    /**
     * Same as putString.
     */
    public static void setFileData(String key, String value) {
        putString(key, value);
    }
}
