/*
 * Implements the login delegate for Facebook. login reuses a current, unexpired access token if
 * there is one. Otherwise it registers a fresh callback manager and starts a read-permission login
 * from an Activity or from either Fragment type. Either path hands the token string to the
 * callback given to login, while cancel and error map to failure codes. The host must forward
 * onActivityResult so the callback manager can deliver the login result. destroy sets a flag that
 * onSuccess checks, unregisters the manager and clears the stored callback and token.
 */
package com.game.sdk.third;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.game.core.lib.utils.LibLog;
import com.game.sdk.account.JSGameAccount;

import java.util.Arrays;
import java.util.List;

public class JSGameFBLoginSdk implements JSGameLoginSdkDelegate {

    private JSGameLoginSdkCallback loginCallback;

    /**
     * Set only by destroy; checked in onSuccess so that a login finishing afterwards is ignored.
     */
    private boolean destroyed;

    /**
     * A new manager is created for each interactive login; onActivityResult forwards results only
     * while this is set.
     */
    private CallbackManager callbackManager;

    /**
     * Only ever reset to false in this class; when it is true, startLogin answers at once with the
     * stored token.
     */
    private boolean hasToken; //是否保存过token
    private String token;

    private void startLogin(Object targetObj, final boolean flag, final JSGameLoginSdkCallback listener) {
        if (hasToken) {
            // 如果本地保存有token直接返回登录成功
            if (listener != null)
                listener.onLoginSuccess(JSGameAccount.ACCOUNT_MODE_FACEBOOK, token);
            return;
        }

        // Stored before the token check because onTokenReceived reports through this field, not
        // through listener.
        loginCallback = listener;
        final long time = System.currentTimeMillis();
        AccessToken tk = AccessToken.getCurrentAccessToken();
        // A cached, unexpired token skips the login UI, while an expired or absent one leads to
        // the interactive flow.
        if (tk != null && !tk.isExpired()) {
            onTokenReceived(flag, tk, time);
        } else {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (destroyed)
                        return;

                    onTokenReceived(flag, loginResult.getAccessToken(), time);
                }

                @Override
                public void onCancel() {
                    LibLog.i("facebook login cancel.");
                    if (listener != null)
                        listener.onLoginFailed(JSGameAccount.ACCOUNT_MODE_FACEBOOK, JSGameAccount.LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL);
                }

                @Override
                public void onError(FacebookException exception) {
                    LibLog.i("facebook login exception:" + exception);
                    exception.printStackTrace();
                    // Errors are classified by substrings of the exception text. The
                    // token-validation text first calls logout, which clears the SDK's current
                    // token before the failure is reported.
                    if (exception.toString().contains("[code] 190 [message]: Error validating access token")) {
                        logout();
                        // Token无效
                        if (listener != null)
                            listener.onLoginFailed(JSGameAccount.ACCOUNT_MODE_FACEBOOK, JSGameAccount.LOGIN_ERROR_FACEBOOK_LOGIN_VALIDATING_ACCESS_TOKEN);
                    } else if (exception.toString().contains("different Facebook user")) {
                        // 用户账号不匹配
                        if (listener != null)
                            listener.onLoginFailed(JSGameAccount.ACCOUNT_MODE_FACEBOOK, JSGameAccount.LOGIN_ERROR_FACEBOOK_LOGIN_DIFFERENT_USER);
                    } else {
                        // 其它错误
                        if (listener != null)
                            listener.onLoginFailed(JSGameAccount.ACCOUNT_MODE_FACEBOOK, JSGameAccount.LOGIN_ERROR_FACEBOOK_LOGIN_ERROR);
                    }

                }
            });
            List<String> permissions = Arrays.asList("public_profile");
            // Only these three target types start a login; any other object is logged, and no
            // callback is ever called.
            if (targetObj instanceof Activity) {
                LoginManager.getInstance().logInWithReadPermissions((Activity) targetObj, permissions);
            } else if (targetObj instanceof Fragment) {
                LoginManager.getInstance().logInWithReadPermissions((Fragment) targetObj, permissions);
            } else if (targetObj instanceof android.app.Fragment) {
                LoginManager.getInstance().logInWithReadPermissions((android.app.Fragment) targetObj, permissions);
            } else {
                LibLog.i("facebook login failed, the object is invalid, " + targetObj);
            }
        }
    }

    /**
     * Reports through loginCallback, so after destroy has set it to null the token is not reported
     * at all.
     */
    private void onTokenReceived(boolean flag, AccessToken token, long time) {

        String access_token = token.getToken();



        if (loginCallback != null) {
            loginCallback.onLoginSuccess(JSGameAccount.ACCOUNT_MODE_FACEBOOK, access_token);
        }
    }

    /**
     * Reads the SDK's current token without using any instance; returns null when there is no
     * token or it has expired.
     */
    public static String getToken() {
        AccessToken tk = AccessToken.getCurrentAccessToken();
        if (tk != null && !tk.isExpired()) {
            return tk.getToken();
        }
        return null;
    }

    @Override
    public void destroy() {
        // Unlike logout, destroy does not call LoginManager.logOut, so the SDK's current token
        // survives and a later login can reuse it.
        destroyed = true;
        loginCallback = null;
        token = null;
        if (callbackManager != null) {
            try {
                LoginManager.getInstance().unregisterCallback(callbackManager);
            } catch (Exception e) {
                // ignore exception
            }
        }
        callbackManager = null;

        hasToken = false;
    }

    @Override
    public boolean isThis(int sdkType) {
        return sdkType == JSGameAccount.ACCOUNT_MODE_FACEBOOK;
    }


    @Override
    public void login(Object targetObj, JSGameLoginSdkCallback listener) {
        // startLogin is called only from here, so flag is always false.
        startLogin(targetObj, false, listener);
    }

    @Override
    public void logout() {

        // callbackManager is set to null inside the try, so if unregistering throws, the field
        // stays set.
        if (callbackManager != null) {
            try {
                LoginManager.getInstance().unregisterCallback(callbackManager);
                callbackManager = null;
            } catch (Exception e) {
                // ignore exception
            }
        }
        // Runs even when no callback was registered, and clears the current token so the next
        // login goes through the interactive flow.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a registered manager, activity results are dropped.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
