/*
 * Stand-in for the AppsFlyer ad-revenue connector's AppsFlyerAdRevenue (the connector ships only
 * as an AAR): once initialized, it keeps and prints each ad-revenue report instead of sending it.
 */
package com.appsflyer.adrevenue;

import android.app.Application;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Ad-revenue reporting: initialize once with a built instance, then logAdRevenue per impression. */
public class AppsFlyerAdRevenue {
    private static final List<Map<String, Object>> LOGGED = new ArrayList<>();
    private static AppsFlyerAdRevenue initialized;

    private final Application application;

    private AppsFlyerAdRevenue(Application application) {
        this.application = application;
    }

    public static synchronized void initialize(AppsFlyerAdRevenue adRevenue) {
        initialized = adRevenue;
        System.out.println("[AppsFlyerAdRevenue] initialized for " + adRevenue.application.getPackageName());
    }

    /** Keeps and prints the report; reports made before initialize are dropped. */
    public static synchronized void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
                                                 Currency currency, double revenue, Map<String, String> extras) {
        if (initialized == null) {
            System.out.println("[AppsFlyerAdRevenue] not initialized: report from " + monetizationNetwork + " dropped");
            return;
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("monetization_network", monetizationNetwork);
        report.put("mediation_network", mediationNetwork);
        report.put("currency", currency == null ? null : currency.getCurrencyCode());
        report.put("revenue", revenue);
        report.put("extras", extras == null ? new HashMap<String, String>() : new HashMap<>(extras));
        LOGGED.add(report);
        System.out.println("[AppsFlyerAdRevenue] logAdRevenue " + report);
    }

    /** Stand-in hook: the reports kept so far. */
    public static synchronized List<Map<String, Object>> getLoggedRevenues() {
        return new ArrayList<>(LOGGED);
    }

    /** Makes the instance that initialize takes. */
    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(application);
        }
    }
}
