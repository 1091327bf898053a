/*
 * Stand-in for the Facebook Android SDK's LoginManager (Facebook sign-in is a sign-in service, not
 * rebuilt): logInWithReadPermissions starts the plain sign-in screen (LoginActivity) for a result;
 * the CallbackManager the login callback is registered with turns that result into onSuccess (the
 * token becomes the current one), onCancel or onError. logOut clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/** Starts Facebook sign-in and reports its outcome through registered callbacks. */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The login's result, once forwarded to callbackManager, reaches callback. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LoginActivity.REQUEST_CODE,
                (resultCode, data) -> deliver(resultCode, data, callback));
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterHandler(LoginActivity.REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(LoginActivity.newIntent(activity, permissions), LoginActivity.REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(LoginActivity.newIntent(fragment.getActivity(), permissions),
                LoginActivity.REQUEST_CODE);
    }

    public void logInWithReadPermissions(android.app.Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(LoginActivity.newIntent(fragment.getActivity(), permissions),
                LoginActivity.REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** An error extra wins; then RESULT_OK with a token is a success and RESULT_CANCELED a cancel. */
    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra(LoginActivity.EXTRA_ERROR) : null;
        String token = data != null ? data.getStringExtra(LoginActivity.EXTRA_TOKEN) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(LoginActivity.EXTRA_USER_ID),
                    data.getLongExtra(LoginActivity.EXTRA_EXPIRES_AT, Long.MAX_VALUE));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login ended with result " + resultCode + " and no access token"));
        }
    }
}
