/*
 * Stand-in for the AppsFlyer Android SDK's DeepLinkListener (the SDK ships only as an AAR): what
 * AppsFlyerLib.start hands the deep-link result to.
 */
package com.appsflyer.deeplink;

/** Receives the deep link the app was opened with, or NOT_FOUND. */
public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
