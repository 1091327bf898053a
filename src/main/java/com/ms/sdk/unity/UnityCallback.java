package com.ms.sdk.unity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the ad SDK's events to the Unity game: each event calls the method of that name on the
 * Unity object "MsSDKCallback" with {"message": ..., "placeId": ...}.
 */
public class UnityCallback {
    static final String GAME_OBJECT = "MsSDKCallback";

    public void sendMessage(String eventName, String message, String placeId) {
        String json;
        try {
            json = new JSONObject().put("message", message).put("placeId", placeId).toString();
        } catch (JSONException e) {
            json = "{}";
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, eventName, json);
    }

    /** A banner event ("banner_didshow", "banner_didclick") goes to Unity like any other. */
    public void onBannerEvent(String event, String data, String placement) {
        sendMessage(event, data, placement);
    }
}
