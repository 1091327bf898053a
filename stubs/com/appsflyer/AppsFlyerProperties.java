/*
 * Stand-in for the AppsFlyer Android SDK's AppsFlyerProperties (the SDK ships only as an AAR): it
 * keeps and prints the properties it is given.
 */
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

/** Process-wide AppsFlyer settings as key/value strings. */
public class AppsFlyerProperties {
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

    private final Map<String, String> values = new HashMap<>();

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
        System.out.println("[AppsFlyer] property " + key + "=" + value);
    }
}
