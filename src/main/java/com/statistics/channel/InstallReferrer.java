/*
 * Connects to the Play install referrer service. On an OK response, it stores the referrer twice:
 * URL-encoded under KEY_REFERRER_DATA and raw under KEY_RECEIVE_REFERRER. It then sets the
 * install-report flag. Each outcome ends the connection.
 */
package com.statistics.channel;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.zaltavik.analysis.utils.Logger;

import java.net.URLEncoder;

import app.base.BaseSdkContext;
import app.constants.HttpConstants;
import prefs.GaidProvider;

/**
 * Reads the install referrer from Google Play once and keeps it where the install report reads it.
 */
public class InstallReferrer {
    private static final String KEY_INSTALL_REPORT = "SHARE_HANCE_KEY_INSTALL_REPORT";

    public static void sendInstallReferrer() {
        Context context = BaseSdkContext.baseContext;
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    // Any response other than OK is only logged, so nothing is stored and the flag
                    // stays unset.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        String referrer = client.getInstallReferrer().getInstallReferrer();
                        GaidProvider.putString(HttpConstants.KEY_REFERRER_DATA, URLEncoder.encode(referrer, "UTF-8"));
                        GaidProvider.putString(HttpConstants.KEY_RECEIVE_REFERRER, referrer);
                        // The flag is written last, so it is set only after both referrer values
                        // were stored.
                        GaidProvider.putBoolean(KEY_INSTALL_REPORT, true);
                    } else {
                        Logger.debug("install referrer unavailable: " + responseCode);
                    }
                } catch (Exception e) {
                    Logger.error("install referrer failed: " + e);
                } finally {
                    // The connection is closed on success, on a non-OK response and on an
                    // exception alike.
                    client.endConnection();
                }
            }

            // A disconnect is ignored and no reconnect is tried, so a referrer not yet delivered
            // is not read.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
