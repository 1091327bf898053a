/*
 * Stand-in for the Facebook Android SDK's MessageDialog (Facebook share, not rebuilt): canShow
 * answers whether the Messenger app (com.facebook.orca) is installed.
 */
package com.facebook.share.widget;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;

/** Sharing through the Messenger app. */
public class MessageDialog {
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private MessageDialog() {
    }

    /** True when Messenger, which shows the dialog for every content type, is installed. */
    public static boolean canShow(Class<?> contentType) {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            return false;
        }
        try {
            application.getPackageManager().getPackageInfo(MESSENGER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
