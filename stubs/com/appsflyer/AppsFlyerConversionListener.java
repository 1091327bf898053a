/*
 * Stand-in for the AppsFlyer Android SDK's AppsFlyerConversionListener (the SDK ships only as an
 * AAR): what AppsFlyerLib hands the install's conversion data to.
 */
package com.appsflyer;

import java.util.Map;

/** Receives the conversion (install attribution) data AppsFlyerLib.start finds. */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
