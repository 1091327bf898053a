/*
 * Global switches and fixed codes for the analysis SDK: enabled, debugLog and LOG_ENABLED can
 * change at runtime, while the version values are copied from BuildConfig at compile time.
 */
package com.zaltavik.analysis.sdk.api;

import com.zaltavik.analysis.analysiscore.BuildConfig;

public class ALYSDKConstant {
    public static boolean enabled = true;
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static boolean debugLog = false;
    /**
     * Set by init; gates the deprecation notes of ZF log reports.
     */
    public static boolean LOG_ENABLED = false;
    public static final int MODE_SESSION = 1;
    /**
     * Package-private event modes, used by AnalysisSdk in this package.
     */
    static final int MODE_EVENT = 3;
    static final int MODE_VALUE = 4;
    static final int MODE_LIST = 5;
    static final int MODE_COUNT = 6;

    public static final String VERSION_NAME = BuildConfig.VERSION_NAME;
    public static final int VERSION_CODE = BuildConfig.VERSION_CODE;
    public static final String ENCODING = "UTF-8";
}
