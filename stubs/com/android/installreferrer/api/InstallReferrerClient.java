/*
 * Stand-in for Google Play's Install Referrer library (a store service, not rebuilt): it connects
 * at once and answers the referrer the store stand-in holds, an organic Play install unless a test
 * or the example sets another with setInstallReferrer.
 */
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    private static volatile String storeReferrer = "utm_source=google-play&utm_medium=organic";
    private boolean connected;

    /** Response codes of the setup callback. */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
    }

    /** Builds a client. */
    public static final class Builder {
        Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** What the store answers as this install's referrer. */
    public static void setInstallReferrer(String referrer) {
        storeReferrer = referrer;
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = true;
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        return new ReferrerDetails(storeReferrer);
    }

    public void endConnection() {
        connected = false;
    }
}
