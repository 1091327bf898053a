/*
 * Stand-in for the Facebook Android SDK's FacebookException (Facebook sign-in is a sign-in
 * service, not rebuilt): the error a login callback receives.
 */
package com.facebook;

/** An error reported by Facebook sign-in; its message says what went wrong. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
