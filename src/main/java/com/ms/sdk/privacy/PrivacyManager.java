package com.ms.sdk.privacy;

import android.content.Context;

import com.peldetro.common.base.utils.BaseSpHelper;

/**
 * The user's consent to the use of private data, per regulation, kept in the preferences.
 */
public class PrivacyManager {

    public enum AccessPrivacyNameEnum {
        CCPA,
        COPPA
    }

    public enum AccessPrivacyInfoStatusEnum {
        AccessPrivacyInfoStatusUnkown,
        AccessPrivacyInfoStatusAccepted,
        AccessPrivacyInfoStatusDenied
    }

    private static String key(AccessPrivacyNameEnum name) {
        return "ms_privacy_" + name;
    }

    /** Unknown until a status is put. */
    public static AccessPrivacyInfoStatusEnum getPrivacyInfo(Context context, AccessPrivacyNameEnum name) {
        BaseSpHelper.ensureCreated(context);
        return AccessPrivacyInfoStatusEnum.values()[BaseSpHelper.getInt(key(name))];
    }

    public static void putPrivacyInfo(Context context, AccessPrivacyNameEnum name, AccessPrivacyInfoStatusEnum status) {
        BaseSpHelper.ensureCreated(context);
        BaseSpHelper.putInt(key(name), status.ordinal());
    }
}
