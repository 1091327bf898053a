package com.zaltavik.analysis.utils;

import android.content.Context;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;

/**
 * The param every request carries under DEFAULT_PARAM_KEY.
 */
public class ParamUtils {

    /** "package:SDK version code", or the version code alone without a context. */
    public static String getDefaultParam(Context context) {
        String version = String.valueOf(ALYSDKConstant.VERSION_CODE);
        return context == null ? version : context.getPackageName() + ":" + version;
    }
}
