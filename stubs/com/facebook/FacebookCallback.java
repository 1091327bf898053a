/*
 * Stand-in for the Facebook Android SDK's FacebookCallback (Facebook sign-in is a sign-in service,
 * not rebuilt): how a login's outcome is reported.
 */
package com.facebook;

/** Receives the outcome of a Facebook operation: a result, a cancel or an error. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
