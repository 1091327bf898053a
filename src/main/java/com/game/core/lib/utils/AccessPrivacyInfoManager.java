/*
 * Keeps a privacy consent state in BaseSharePrefer as the ordinal of
 * UPAccessPrivacyInfoStatusEnum, next to a separate check flag. Unknown is 0, Accepted is 1 and
 * Defined is 2, so reordering the enum changes the meaning of values already stored. The query
 * methods use the context only as a null guard and return false when it is null. The check flag is
 * only read here; setPrivacyInfoAccepted writes only the status key.
 */
package com.game.core.lib.utils;

import android.content.Context;

public class AccessPrivacyInfoManager {
    private static final String UP__GDPR_CHECK = "__GDPR_CHECK";
    private static final String UP__GDPR_STATUS = "__GDPR_STATUS";

    //This is the privacyInfo status
    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown,
        UPAccessPrivacyInfoStatusAccepted,
        UPAccessPrivacyInfoStatusDefined;

        /**
         * Overloads the enum's own valueOf(String) by ordinal; out-of-range input such as 5 or -1
         * throws inside values()[value] and falls back to Unkown.
         */
        public static UPAccessPrivacyInfoStatusEnum valueOf(int value) {
            try {
                return values()[value];
            } catch (Throwable t) {
                return UPAccessPrivacyInfoStatusUnkown;
            }
        }
    }


    public static boolean isPrivacyInfoNeedAsk(Context context) {
        if (context != null) {
            boolean check = BaseSharePrefer.getBoolean(UP__GDPR_CHECK, false);
            // A missing key, or preferences not yet created, reads as 0, which equals Unkown's
            // ordinal.
            int status = BaseSharePrefer.getInt(UP__GDPR_STATUS);
            if (check && status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isPrivacyInfoDefined(Context context) {
        if (context != null) {
            int status = BaseSharePrefer.getInt(UP__GDPR_STATUS);
            if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal()) {
                return true;
            }
        }

        return false;
    }

    /**
     * With neither key stored, status is 0 and the check flag is false, so this returns true. A
     * stored 1 also returns true, a 2 returns false, and any other number falls through to false.
     */
    public static boolean isPrivacyInfoAccepted(Context context) {
        if (context != null) {
            int status = BaseSharePrefer.getInt(UP__GDPR_STATUS);
            if ((status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal())) {
                return false;
            } else if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal()) {
                return true;
            } else if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal()) {
                boolean check = BaseSharePrefer.getBoolean(UP__GDPR_CHECK, false);
                return check == false;
            }
        }
        return false;
    }

    public static void setPrivacyInfoAccepted(boolean accepted) {
        // Declining stores Defined (2), which isPrivacyInfoAccepted and isPrivacyInfoDefined both
        // check for.
        UPAccessPrivacyInfoStatusEnum status = accepted ? UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted : UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined;
        BaseSharePrefer.putInt(UP__GDPR_STATUS, status.ordinal());
    }
}
