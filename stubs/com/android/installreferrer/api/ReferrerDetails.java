/*
 * Stand-in for Google Play's Install Referrer library (a store service, not rebuilt): the
 * referrer the app was installed with.
 */
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
