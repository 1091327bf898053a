/*
 * Starts AppsFlyer, Google services and sharing once the DMA flag is known. getDMAResult forwards
 * deep links to JSGameLogin, registers the FCM listener, applies hasDMA and then initialises
 * sharing. onCreate separately starts the login SDK and ignores any exception it throws.
 */
package com.game.module;

import android.app.Activity;
import android.content.Context;

import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.core.lib.utils.LibLog;
import com.game.sdk.firebase.JSGameFcmMsgInterface;
import com.game.sdk.firebase.JSGameGoogleServiceManager;
import com.game.sdk.logsdk.JSAppsFlyer;

public class JSGameFbsMsg {

    /**
     * A single instance serves both the first setup attempt and its retry, relaying tokens and
     * messages under the FCM event names.
     */
    private static JSGameFcmMsgInterface fcmListener = new JSGameFcmMsgInterface() {
        @Override
        public void sendToken(String token) {
            JSGameInvoke.doInvokeMessageToLua(JSGameInvoke.EVENT_FCM_TOKEN, token);
        }

        @Override
        public void call(String msg) {
            JSGameInvoke.doInvokeMessageToLua(JSGameInvoke.EVENT_FCM_MSG, msg);
        }
    };


    public static void getDMAResult(final Context context, final boolean hasDMA) {
        LibLog.w("DMA-LuaFbsMsg getDMAResult");
        JSAppsFlyer.appsflyStart(context, new JSAppsFlyer.DeepLinkDetecter() {
            @Override
            public void onDeepLinkAppear(String deepLink) {
                JSGameLogin.notifyQueryData(deepLink);
            }
        });
        // If either call throws, both are run once more on a worker thread with a delay of 500L,
        // and a second failure is ignored.
        try {
            JSGameGoogleServiceManager.onCreate(context, fcmListener);
            JSGameGoogleServiceManager.setDMAContent(context, hasDMA);
        } catch (Throwable e) {
            // retry later on a worker thread
            BaseThreadHelper.runInWorkThreadPool(new RunWrapper(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSGameGoogleServiceManager.onCreate(context, fcmListener);
                        JSGameGoogleServiceManager.setDMAContent(context, hasDMA);
                    } catch (Throwable ee) {

                    }
                }
            }), 500L);
        }
        // This runs even when the Google service setup failed, and the cast means context must be
        // an Activity or a ClassCastException is thrown.
        JSGameFbShare.onFbShareInit((Activity) context);
    }

    public static void onCreate(final Context context) {
        try {
            // The fully qualified name is needed because a JSGameLogin in this package, used for
            // deep links above, would otherwise be chosen.
            com.game.sdk.JSGameLogin.onActivityCreate(context);
        } catch (Exception e) {
        }
    }
}
