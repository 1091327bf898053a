/*
 * Relays ad SDK callbacks to the game's script layer. One listener, built in the static
 * initializer, turns each reward or interstitial event into a JSON string holding an event id,
 * plus a place id for interstitial loads. It sends that string through JSGameInvoke under a single
 * message name. onADSDKInit hands this listener to JSADManager, and close events also run
 * onAdClosed, whose handler has an empty body.
 */
package com.game.module;

import android.app.Activity;

import com.game.sdk.ad.JSADManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JSGameAD {
    /**
     * One instance is shared by every onADSDKInit call.
     */
    private static JSADManager.ADLoadListener adLoadListener;
    /**
     * Every ad message is sent under this name, and the specific event travels inside the JSON as
     * e_id.
     */
    private  static final String AD_EVENT_CALL = "ad_event_call";
    /**
     * IL_ ids are sent by the interstitial callbacks and RD_ ids by the reward callbacks below.
     */
    private  static final String IL_SHOW_EVENT = "adevent_il_show";
    private  static final String IL_SHOW_FAILED_EVENT = "adevent_il_show_failed";
    private  static final String IL_CLICK_EVENT = "adevent_il_click";
    private  static final String IL_CLOSE_EVENT = "adevent_il_close";
    private  static final String RD_SHOW_EVENT = "adevent_rd_show";
    private  static final String RD_SHOW_FAIL_EVENT = "adevent_rd_show_fail";
    private  static final String RD_CLICK_EVENT = "adevent_rd_click";
    private  static final String RD_CLOSE_EVENT = "adevent_rd_close";
    private  static final String RD_REWARD_OK_EVENT = "adevent_rd_reward_ok";
    private  static final String RD_REWARD_FAIL_EVENT = "adevent_rd_reward_fail";
    private  static final String RD_LOAD_SUCCESS_EVENT = "adevent_rd_load_success";
    private  static final String RD_LOAD_FAILED_EVENT = "adevent_rd_load_failed";
    private  static final String IL_LOAD_SUCCESS_EVENT = "adevent_il_load_success";
    private  static final String IL_LOAD_FAILED_EVENT = "adevent_il_load_failed";

    static {

        adLoadListener = new JSADManager.ADLoadListener() {

            // With ("adevent_il_load_success", "p1") this yields
            // {"e_id":"adevent_il_load_success","place_id":"p1"}, and a null placeId leaves out
            // the place_id key. On a JSONException, whatever was already put is returned.
            private String buildEventJson(String eId, String placeId) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("e_id", eId);
                    if (placeId != null) {
                        obj.put("place_id", placeId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return obj.toString();
            }

            @Override
            public void onRewardAdShown(boolean isDownloaded) {
                // The flag picks between success and failure ids, so false sends
                // adevent_rd_show_fail.
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(isDownloaded ? RD_SHOW_EVENT : RD_SHOW_FAIL_EVENT, null));
            }

            @Override
            public void onRewardAdClick() {
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(RD_CLICK_EVENT, null));
            }

            @Override
            public void onRewardAdClose() {
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(RD_CLOSE_EVENT, null));
                // The close hook runs only after the message has been sent.
                onAdClosed();
            }

            @Override
            public void onILAdShown(boolean isDownloaded) {
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(isDownloaded ? IL_SHOW_EVENT : IL_SHOW_FAILED_EVENT, null));
            }

            @Override
            public void onILAdClick() {
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(IL_CLICK_EVENT, null));
            }

            @Override
            public void onILAdClose() {
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(IL_CLOSE_EVENT, null));
                onAdClosed();
            }

            @Override
            public void onRewardAdGiven(boolean isVideoAdFinished) {
                // An unfinished video sends the reward-fail id instead of the reward-ok id.
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(isVideoAdFinished ? RD_REWARD_OK_EVENT : RD_REWARD_FAIL_EVENT, null));
            }

            @Override
            public void onRewardADLoaded(boolean isDownloaded) {
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(isDownloaded ? RD_LOAD_SUCCESS_EVENT : RD_LOAD_FAILED_EVENT, null));
            }

            @Override
            public void onInterstitialADLoaded(String id, boolean isLoaded) {
                // This is the only callback that passes a place id, so only its JSON carries
                // place_id.
                JSGameInvoke.doInvokeMessageToLua(AD_EVENT_CALL, buildEventJson(isLoaded ? IL_LOAD_SUCCESS_EVENT : IL_LOAD_FAILED_EVENT, id));
            }
        };
    }

    static void onAdClosed() {
        handleAdClosed();
    }

    /**
     * The body is empty, so closing an ad does nothing beyond the message already sent.
     */
    private static void handleAdClosed() {
    }

    /**
     * interstitialId is passed through unchanged, together with the shared listener.
     */
    public static void onADSDKInit(Activity activity, final String interstitialId) {
        JSADManager.onActivityCreate(activity, interstitialId, adLoadListener);
    }

    public static void onActivityPause(Activity activity) {
        // do nothing in fact.
    }

    public static void onActivityResume(Activity activity) {
        // do nothing in fact.
    }

}
