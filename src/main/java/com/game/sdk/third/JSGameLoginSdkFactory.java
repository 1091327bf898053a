package com.game.sdk.third;

public class JSGameLoginSdkFactory {



    /**
     * Checks by class name whether the SDK is present. Type 2 looks for Facebook login, type 3 for
     * Google sign-in, and any other type is false.
     */
    public static boolean isExistSdkLib(int sdkType) {
        if (sdkType == 2) {
            try {
                Class.forName("com.facebook.login.LoginManager");
                return true;
            } catch (Exception e) {
                // ignore
            }

        } else if (sdkType == 3) {
            try {
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
                return true;
            } catch (Exception e) {
                // ignore
            }
        }

        return false;
    }

    /**
     * Only type 2 has a delegate here, so every other type, 3 included, returns null.
     */
    public static JSGameLoginSdkDelegate newThirdSdkLoginDeleage(int sdkType) {
        if (sdkType == 2) {

            return new JSGameFBLoginSdk();

        }


        return null;
    }
}
