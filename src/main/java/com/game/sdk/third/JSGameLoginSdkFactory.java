/*
 * Checks whether a login SDK's library is present and creates a delegate for it. isExistSdkLib
 * probes one known class for each account type with Class.forName and returns false on any failure
 * or unknown type. newThirdSdkLoginDeleage returns a Facebook delegate only for the Facebook type
 * and returns null for every other type.
 */
package com.game.sdk.third;

import com.game.sdk.account.JSGameAccount;

public class JSGameLoginSdkFactory {



    public static boolean isExistSdkLib(int sdkType) {
        if (sdkType == JSGameAccount.ACCOUNT_MODE_FACEBOOK) {
            try {
                Class.forName("com.facebook.login.LoginManager");
                return true;
            } catch (Exception e) {
                // ignore
            }

        } else if (sdkType == JSGameAccount.ACCOUNT_MODE_GOOGLEPLAY) {
            try {
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
                return true;
            } catch (Exception e) {
                // ignore
            }
        }

        return false;
    }

    public static JSGameLoginSdkDelegate newThirdSdkLoginDeleage(int sdkType) {
        if (sdkType == JSGameAccount.ACCOUNT_MODE_FACEBOOK) {

            return new JSGameFBLoginSdk();

        }


        return null;
    }
}
