/*
 * Stand-in for the Facebook Android SDK's AccessToken (Facebook sign-in is a sign-in service, not
 * rebuilt): a token string, the user id it is for and when it expires, plus the process's current
 * token that a successful login sets and logOut clears.
 */
package com.facebook;

/** A Facebook access token and the process-wide current one. */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** The token of the last successful login, or null after logOut or before any login. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", expiresAt=" + expiresAtMillis + "}";
    }
}
