/*
 * Static entry points that turn a game's login calls into requests on the LoginService singleton.
 * Each method checks its required strings, logs and returns early when one is missing, and
 * otherwise packs login-type-specific fields into a single extra string: plain JSON for
 * twitterLogin, Base64-encoded JSON for the two huaWei methods. The huaWei methods finish through
 * the three-argument commonLogin, while the map variant of commonLogin and loginWithAASDK go to
 * commonLoginWithMap. loginWithAASDK also sends nothing until the controller's SDK config is
 * loaded.
 */
package com.zaltavik.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.Logger;

import core.internal.account.login.LoginService;
import app.constants.HttpConstants;
import app.context.AnalysisController;

import java.util.Map;

import login.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ALYLogin {
    /**
     * Only stored and returned by the two accessors below; no login method in this class reads it.
     */
    private static LoginListener loginListener;

    public static LoginListener getLoginListener() {
        return ALYLogin.loginListener;
    }

    public static void setLoginListener(LoginListener listener) {
        ALYLogin.loginListener = listener;
    }

    /**
     * Nothing is checked here: unlike commonLogin, null or empty ids reach LoginService as they
     * are, and the debug line masks the token.
     */
    public static void facebookLogin(String cpid, String openid, String token) {
        if (ALYSDKConstant.debugLog) {
            Logger.debug("===> facebookLogin playerId:" + cpid + ", openId:" + openid + ", openToken:***");
        }

        LoginService.getInstance().facebookLogin(cpid, openid, token);
    }

    @Deprecated
    public static void facebookLogin(Context context, String cpid, String openid, String token) {
        // The Context argument is unused; this only forwards to the overload without it.
        ALYLogin.facebookLogin(cpid, openid, token);
    }

    /**
     * Takes only the player id, which is passed on without an empty check.
     */
    public static void guestLogin(String cpid) {
        if (ALYSDKConstant.debugLog) {
            Logger.debug("===> guestLogin playerId:" + cpid);
        }

        LoginService.getInstance().guestLogin(cpid);
    }

    @Deprecated
    public static void guestLogin(Context context, String cpid) {
        ALYLogin.guestLogin(cpid);
    }

    public static void portalLogin(String cpid, String openid) {
        if (ALYSDKConstant.debugLog) {
            Logger.debug("===> portalLogin playerId:" + cpid + " portalId:" + openid);
        }

        LoginService.getInstance().portalLogin(cpid, openid);
    }

    @Deprecated
    public static void portalLogin(Context context, String cpid, String openid) {
        ALYLogin.portalLogin(cpid, openid);
    }

    /**
     * twitterId goes into the JSON as a number, not a string, and the result is sent as plain JSON
     * text, with no Base64 step as in the huaWei methods.
     */
    public static void twitterLogin(String cpid, long twitterId, String userName, String authToken) {
        if (ALYSDKConstant.debugLog) {
            Logger.debug("===> twitterLogin playerId:" + cpid + ", twitterId:" + twitterId + ", twitterUserName:" + userName + ", twitterAuthToken:***");
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put(HttpConstants.KEY_TWITTER_ID, twitterId);
            obj.put(HttpConstants.KEY_TWITTER_USER_NAME, userName);
            obj.put(HttpConstants.KEY_TWITTER_AUTH_TOKEN, authToken);
        } catch (JSONException e) {

        }

        LoginService.getInstance().twitterLogin(cpid, obj.toString());
    }

    @Deprecated
    public static void twitterLogin(Context context, String cpid, long twitterId, String userName, String authToken) {
        ALYLogin.twitterLogin(cpid, twitterId, userName, authToken);
    }

    /**
     * Only type is validated; cpid and extra, null included, pass straight to LoginService.
     */
    public static void commonLogin(String type, String cpid, String extra) {
        if (TextUtils.isEmpty(type)) {
            Logger.error("type can't be null and empty.");
            return;
        }

        LoginService.getInstance().commonLogin(type, cpid, extra);
    }

    public static void commonLogin(String type, String cpid, String extra, Map<String, String> params) {
        if (TextUtils.isEmpty(type)) {
            Logger.error("type can't be null and empty.");
            return;
        }

        // The third argument of commonLoginWithMap is the session slot that loginWithAASDK fills;
        // here it is always an empty string. Example: commonLogin("x", "p1", "e", m) becomes
        // commonLoginWithMap("x", "p1", "", "e", m).
        LoginService.getInstance().commonLoginWithMap(type, cpid, "", extra, params);
    }

    /**
     * gameServerId, not cpId, becomes the cpid of the login request, while cpId travels inside the
     * encoded extra.
     */
    public static void huaWeiLogin(String appId, String cpId, String gameServerId, String playerId, String huaweiAlias, String huaweiReserved, String cpReserved, String ts) {
        String extra;
        try {
            if (TextUtils.isEmpty(appId)) {
                Logger.error("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(cpId)) {
                Logger.error("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(gameServerId)) {
                Logger.error("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(playerId)) {
                Logger.error("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }

            // Optional fields become empty strings so each key still appears in the JSON;
            // JSONObject.put with a null value would leave the key out.
            if (huaweiAlias == null) huaweiAlias = "";
            if (huaweiReserved == null) huaweiReserved = "";
            if (cpReserved == null) cpReserved = "";
            if (ts == null) ts = "";

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(HttpConstants.KEY_APP_ID, appId);
            jsonObject.put(HttpConstants.KEY_CP_ID, cpId);
            jsonObject.put(HttpConstants.KEY_PLAYER_ID, playerId);
            jsonObject.put(HttpConstants.KEY_CP_RESERVED, cpReserved);
            jsonObject.put(HttpConstants.KEY_HUAWEI_RESERVED, huaweiReserved);
            jsonObject.put(HttpConstants.KEY_HUAWEI_ALIAS, huaweiAlias);
            jsonObject.put(HttpConstants.KEY_TS, ts);
            // 1 marks an authenticated login
            jsonObject.put(HttpConstants.KEY_AUTH_TYPE, 1);
            // getBytes uses the platform default charset, UTF-8 on Android, and Base64.DEFAULT
            // wraps long output with line breaks and ends it with a newline, so the extra string
            // can hold newline characters.
            extra = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            // Any exception while building the payload ends the call with only a log entry; no
            // login request is sent.
            Logger.error("huaWeiLogin failed, exception:" + e);
            e.printStackTrace();
            return;
        }

        // Reached only when all four required values are non-empty and extra was built.
        ALYLogin.commonLogin(HttpConstants.LOGIN_TYPE_HUAWEI, gameServerId, extra);
    }

    /**
     * Same checks and flow as huaWeiLogin, but the payload carries only appId, cpId and playerId,
     * without the optional fields.
     */
    public static void huaWeiLoginNonAuth(String appId, String cpId, String gameServerId, String playerId) {
        String extra;
        try {
            if (TextUtils.isEmpty(appId)) {
                Logger.error("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(cpId)) {
                Logger.error("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(gameServerId)) {
                Logger.error("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(playerId)) {
                Logger.error("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(HttpConstants.KEY_APP_ID, appId);
            jsonObject.put(HttpConstants.KEY_CP_ID, cpId);
            jsonObject.put(HttpConstants.KEY_PLAYER_ID, playerId);
            // 0 marks a non-authenticated login
            jsonObject.put(HttpConstants.KEY_AUTH_TYPE, 0);
            extra = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.error("huaWeiLogin failed, exception:" + e);
            e.printStackTrace();
            return;
        }

        ALYLogin.commonLogin(HttpConstants.LOGIN_TYPE_HUAWEI, gameServerId, extra);
    }

    /**
     * Checks run in the order type, session, account id, and only the first missing one is logged;
     * extra and params are not checked.
     */
    public static void loginWithAASDK(String beVerifyType, String beGoogleAccountId, String beGoogleUserSession, String extra, Map<String, String> params) {
        if (TextUtils.isEmpty(beVerifyType)) {
            Logger.error("loginWithAASDK, type can't be null");
            return;
        }

        if (TextUtils.isEmpty(beGoogleUserSession)) {
            Logger.error("loginWithAASDK, ggid can't be null");
            return;
        }

        if (TextUtils.isEmpty(beGoogleAccountId)) {
            Logger.error("loginWithAASDK, gameAccountId can't be null");
            return;
        }
        // With no SDK config loaded yet the call returns silently, without a log entry, so a login
        // attempted before the config arrives is dropped.
        if (AnalysisController.getInstance().getState().sdkConfig == null) {
            return;
        }

        // The account id takes the cpid slot and the session takes the third slot that the map
        // variant of commonLogin leaves empty.
        LoginService.getInstance().commonLoginWithMap(beVerifyType, beGoogleAccountId, beGoogleUserSession, extra, params);
    }
}
