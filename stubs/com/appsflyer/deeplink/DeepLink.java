/*
 * Stand-in for the AppsFlyer Android SDK's DeepLink (the SDK ships only as an AAR): the parameters
 * of the link the app was opened with.
 */
package com.appsflyer.deeplink;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A deep link's values (deep_link_value, af_sub1..3) and whether it was deferred. */
public class DeepLink {
    private final Map<String, String> values;
    private final boolean deferred;

    public DeepLink(Map<String, String> values, boolean deferred) {
        this.values = new HashMap<>(values);
        this.deferred = deferred;
    }

    /** True when the link came through an install rather than opening the app directly. */
    public Boolean isDeferred() {
        return deferred;
    }

    public String getDeepLinkValue() {
        return values.get("deep_link_value");
    }

    public String getAfSub1() {
        return values.get("af_sub1");
    }

    public String getAfSub2() {
        return values.get("af_sub2");
    }

    public String getAfSub3() {
        return values.get("af_sub3");
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
