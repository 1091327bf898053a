/*
 * Sets up system sharing and Facebook sharing with the same listener, on the given Activity. The
 * listener forwards messages to JSGameInvoke and supplies the player id from GameSupportLib.
 */
package com.game.module;

import android.app.Activity;

import com.game.GameSupportLib;
import com.game.sdk.JSInvokeListener;
import com.game.sdk.share.JSGameFacebookShareSdk;
import com.game.sdk.share.JSGameSystemShareSdk;

public class JSGameFbShare {

    public static void onFbShareInit(Activity activity) {
        JSInvokeListener listener = new JSInvokeListener() {
            @Override
            public void doInvokeMessageToLua(String func, String message) {
                JSGameInvoke.doInvokeMessageToLua(func, message);
            }

            @Override
            public String getPlayerId() {
                return GameSupportLib.getPlayerId();
            }
        };
        JSGameSystemShareSdk.getInstance().init(activity, listener);
        JSGameFacebookShareSdk.getInstance().initSdk(activity, listener);
    }
}
