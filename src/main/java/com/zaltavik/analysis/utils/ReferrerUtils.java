package com.zaltavik.analysis.utils;

import android.content.Context;

import com.zaltavik.analysis.analysiscore.BuildConfig;

/**
 * Checks for what reading the install referrer needs.
 */
public class ReferrerUtils {
    private static final String REFERRER_CLIENT_CLASS = "com.android.installreferrer.api.InstallReferrerClient";

    /** True with a context, the gaid flavour and Play's install-referrer client on the class path. */
    public static boolean isReferrerAvailable(Context context) {
        if (context == null || !BuildConfig.GAID) {
            return false;
        }
        try {
            Class.forName(REFERRER_CLIENT_CLASS);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
