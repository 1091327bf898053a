package com.peldetro.common.base.utils;

import android.content.Context;

import com.game.core.lib.utils.BaseSharePrefer;

/**
 * The base library's preferences, kept in the game library's store, which is opened on first use.
 */
public class BaseSpHelper extends BaseSharePrefer {

    public static void ensureCreated(Context context) {
        if (!isCreated()) {
            createSharePrefers(context);
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        ensureCreated(context);
        putBoolean(key, value);
    }
}
