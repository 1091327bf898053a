/*
 * Collects the string constants the ad code shares: config key parts, tracking event and parameter
 * names, and Unity event names and messages. The only logic, isValid, uses reflection to check
 * that every public static field holds a non-empty String. The constants are compile-time values,
 * so code that reads them needs no setup.
 */
package com.ms.sdk.string;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Names the ad SDK uses: config keys, tracking events and params, and the events and messages it
 * sends to Unity.
 */
public class EventStrings {
    // Config keys: "FORMAT_" + name
    public static final String CONFIG_SUFFIX = "default_il";
    public static final String REWARD_POSITION_SUFFIX = "reward_video";

    // Tracking
    public static final String INTERSTITIAL_NOT_FOUND = "il_not_found";
    public static final String REWARD_VIDEO_NOT_FOUND = "rv_not_found";
    public static final String EVENT_SHOW_RESULT = "il_show_result";
    public static final String EVENT_REWARD_SHOW_RESULT = "rv_show_result";
    public static final String PARAM_PLACEMENT = "placement";
    public static final String PARAM_SHOW_SUCCESS = "show_success";
    public static final String PARAM_AFF_JSON = "aff_json";
    public static final String PARAM_REQUEST_ID = "request_id";
    /**
     * The KEY_ constants alias the PARAM_ constants, so changing a PARAM_ value changes its KEY_
     * twin too.
     */
    public static final String KEY_SHOW_RESULT = PARAM_SHOW_SUCCESS;
    public static final String KEY_AFF_JSON = PARAM_AFF_JSON;
    public static final String KEY_REQUEST_ID = PARAM_REQUEST_ID;
    public static final String KEY_PLACEMENT = PARAM_PLACEMENT;
    public static final String KEY_PLACEMENT_NAME = "placement_name";
    public static final String EVENT_BANNER_SHOW = "banner_show";
    public static final String EVENT_BANNER_SHOW_OK = "banner_show_ok";
    public static final String EVENT_BANNER_CLICK = "banner_click";

    // Unity events and messages
    public static final String INTER_EVENT_LOADED = "onInterstitialLoaded";
    /**
     * These Unity event names sit beside message texts, and UnityCallback uses an event name as
     * the Unity method to call.
     */
    public static final String INTER_EVENT_LOAD_FAILED = "onInterstitialLoadFailed";
    public static final String INTER_EVENT_SHOW = "onInterstitialShow";
    public static final String INTER_EVENT_DISPLAYED = "onInterstitialDisplayed";
    public static final String INTER_EVENT_SHOW_FAILED = "onInterstitialShowFailed";
    public static final String INTER_EVENT_CLICKED = "onInterstitialClicked";
    public static final String INTER_EVENT_CLOSED = "onInterstitialClosed";
    public static final String INTER_MSG_LOADED = "interstitial loaded";
    public static final String INTER_MSG_LOAD_FAILED = "interstitial load failed";
    public static final String INTER_MSG_DISPLAYED = "interstitial displayed";
    public static final String INTER_MSG_CLICKED = "interstitial clicked";
    public static final String INTER_MSG_CLOSED = "interstitial closed";
    public static final String RWD_EVENT_LOADED = "onRewardedVideoLoaded";
    public static final String RWD_EVENT_LOAD_FAILED = "onRewardedVideoLoadFailed";
    public static final String RWD_EVENT_SHOW = "onRewardedVideoShow";
    public static final String RWD_EVENT_DISPLAYED = "onRewardedVideoDisplayed";
    public static final String RWD_EVENT_SHOW_FAILED = "onRewardedVideoShowFailed";
    public static final String RWD_EVENT_CLICKED = "onRewardedVideoClicked";
    public static final String RWD_EVENT_REWARD = "onRewardedVideoReward";
    public static final String RWD_EVENT_DONT_REWARD = "onRewardedVideoDontReward";
    public static final String RWD_EVENT_CLOSED = "onRewardedVideoClosed";
    public static final String RWD_MSG_LOADED = "rewarded video loaded";
    public static final String RWD_MSG_LOAD_FAILED = "rewarded video load failed";
    public static final String RWD_MSG_DISPLAYED = "rewarded video displayed";
    public static final String RWD_MSG_SHOW_FAILED = "rewarded video show failed";
    public static final String RWD_MSG_CLICKED = "rewarded video clicked";
    public static final String RWD_MSG_REWARD = "rewarded video reward";
    public static final String RWD_MSG_DONT_REWARD = "rewarded video no reward";
    public static final String RWD_MSG_CLOSED = "rewarded video closed";

    /** True when no name here is empty. */
    public static boolean isValid() {
        // getFields returns only public fields, so a private or package-private constant added
        // here would not be checked.
        for (Field field : EventStrings.class.getFields()) {
            try {
                // Instance fields are skipped. A null value throws on isEmpty, and a non-String
                // static field throws on the cast, so both reach the catch.
                if (Modifier.isStatic(field.getModifiers()) && ((String) field.get(null)).isEmpty()) {
                    return false;
                }
            } catch (Exception e) {
                // Any reflection, cast or null failure counts as invalid instead of propagating to
                // the caller.
                return false;
            }
        }
        // Reached only when every public static field holds a non-empty String, which is the case
        // for the constants above.
        return true;
    }
}
