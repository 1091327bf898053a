/*
 * Forwards ad impression revenue to the AppsFlyer ad revenue SDK. isAvailable checks that the SDK
 * classes are packaged, initialize builds the AppsFlyerAdRevenue instance from the application,
 * and reportAdRevenue turns an AdImpressionInfo into extras and a mediation network before logging
 * the revenue.
 */
package app.revenue;

import android.app.Application;
import android.content.Context;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ms.sdk.AdImpressionInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.tool.LogHelper;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AdRevenueReporter {

    /**
     * Both the core AppsFlyer library and the ad revenue module must be present; the result is a
     * boxed Boolean.
     */
    public Boolean isAvailable() {
        return BaseHelper.hasClass("com.appsflyer.AppsFlyerLib") &&
                BaseHelper.hasClass("com.appsflyer.adrevenue.BuildConfig");
    }

    public void initialize(Context context) {
        // The application context is cast to Application, so if it is not one the cast throws
        // ClassCastException before the builder runs.
        AppsFlyerAdRevenue.initialize(
                new AppsFlyerAdRevenue.Builder((Application) context.getApplicationContext())
                        .build());
    }

    public void reportAdRevenue(AdImpressionInfo info) {
        // A null impression is logged and dropped without reaching AppsFlyer.
        if (info == null) {
            LogHelper.cpLogI("af Log Revenue data is null");
            return;
        }
        Map<String, String> extras = new HashMap<>();
        extras.put("country", info.getCountry());
        extras.put("ad_unit", info.getAdUnitId());
        String adTypeVal = null;
        // The interstitial format maps to INTERSTITIAL and any other non-empty value to REWARDED.
        // An empty value stores a null ad_type, which HashMap accepts.
        if (!info.getAdFormat().isEmpty()) {
            adTypeVal = (info.getAdFormat().equals(MsAdType.INTERSTITIAL.toString())) ? AppsFlyerAdNetworkEventType.INTERSTITIAL.toString() : AppsFlyerAdNetworkEventType.REWARDED.toString();
        }
        extras.put("ad_type", adTypeVal);//广告类型  AppsFlyerAdNetworkEventType
        extras.put("placement", info.getPlacement());
        extras.put("reportId", info.getRequestId());
        MediationNetwork netWork;
        // Only the exact strings max, admob and ironsource select a named network; anything else
        // is reported as customMediation.
        if (info.getMediation().equals("max")) {
            netWork = MediationNetwork.applovinmax;
        } else if (info.getMediation().equals("admob")) {
            netWork = MediationNetwork.googleadmob;

        } else if (info.getMediation().equals("ironsource")) {
            netWork = MediationNetwork.ironsource;
        } else {
            netWork = MediationNetwork.customMediation;
        }

        // The currency is fixed to USD, and the revenue value from the impression is passed
        // unconverted.
        AppsFlyerAdRevenue.logAdRevenue(
                info.getNetworkName(),
                netWork,
                Currency.getInstance("USD"),
                info.getRevenue(),
                extras);
    }
}
