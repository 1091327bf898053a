/*
 * Stand-in for the Facebook Android SDK's LoginResult (Facebook sign-in is a sign-in service, not
 * rebuilt): what a successful login hands its callback.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/** The outcome of a successful login: the new access token. */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
