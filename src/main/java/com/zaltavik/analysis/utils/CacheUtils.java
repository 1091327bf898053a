package com.zaltavik.analysis.utils;

import android.content.Context;

/**
 * Works out at start-up the values that are slow to read the first time.
 */
public class CacheUtils {

    public static void warmUp(Context context) {
        RequestUtils.getDrmId();
    }
}
