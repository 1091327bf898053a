/*
 * Stand-in for Google Play's Install Referrer library (a store service, not rebuilt): the callback
 * of InstallReferrerClient.startConnection.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
