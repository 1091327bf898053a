/*
 * Detects which ad mediation and ad network SDKs are packaged with the app by probing for known
 * class names through BaseHelper.hasClass. getMediationName checks the adapter build configs in a
 * fixed order, so when several are present the first match wins. Most availability checks log
 * through LogHelper when their class is missing: error level for most networks, warning for
 * AdColony, and debug for IronSource and MoPub. The test-suite, AppLovin and TikTok checks return
 * the result without logging.
 */
package app.mediation;

import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.tool.LogHelper;

public class MediationDetector {

    public static String getMediationName() {
        // The order decides ties: with both the admob and max adapters present, the result is
        // "admob".
        if (BaseHelper.hasClass("com.ms.sdk.adapter.admob.BuildConfig")) {
            return "admob";
        } else if (BaseHelper.hasClass("com.ms.sdk.adapter.max.BuildConfig")) {
            return "max";
        } else if (isIronSourceAvailable()) {
            return "ironsource";
        } else {
            return "unknown";
        }
    }

    public static boolean isAdColonyAvailable() {
        // A missing AdColony is logged at warning level, the only check here that uses
        // LogHelper.w.
        boolean isColonyAvailable = BaseHelper.hasClass("com.adcolony.sdk.AdColony");
        if (!isColonyAvailable) {
            LogHelper.w("adcolony has not improved, please check it ");
        }
        return isColonyAvailable;
    }

    public static boolean isFacebookAdapterAvailable() {
        boolean isFacebookAdapterAvailable = BaseHelper.hasClass("com.google.ads.mediation.facebook.FacebookAdapter");
        if (!isFacebookAdapterAvailable) {
            LogHelper.e("admob has not improved, please check it ");
        }
        return isFacebookAdapterAvailable;
    }

    public static boolean isAdmobAvailable() {
        // Presence of the Google Mobile Ads mediation configuration class is taken as AdMob being
        // available.
        boolean gmsAdmobAvailable = BaseHelper.hasClass("com.google.android.gms.ads.mediation.MediationAdConfiguration");
        if (!gmsAdmobAvailable) {
            LogHelper.e("admob has not improved, please check it ");
        }
        return gmsAdmobAvailable;
    }

    public static boolean isMediationTestSuiteAvailable() {
        return BaseHelper.hasClass("com.google.android.ads.mediationtestsuite.MediationTestSuite");
    }

    public static boolean isChartboostAvailable() {
        boolean isChartboostAvailable = BaseHelper.hasClass("com.chartboost.sdk.Chartboost");
        if (!isChartboostAvailable) {
            LogHelper.e("chartboost has not improved, please check it ");
        }
        return isChartboostAvailable;
    }

    public static boolean isFyberAvailable() {
        boolean isFyberAvailable = BaseHelper.hasClass("com.fyber.marketplace.fairbid.bridge.MarketplaceBridge");
        if (!isFyberAvailable) {
            LogHelper.e("fyber has not improved, please check it ");
        }
        return isFyberAvailable;
    }

    public static boolean isInMobiAvailable() {
        boolean isInMobiAvailable = BaseHelper.hasClass("com.iab.omid.library.inmobi.adsession.AdSession");
        if (!isInMobiAvailable) {
            LogHelper.e("inmobi has not improved, please check it ");
        }
        return isInMobiAvailable;
    }

    public static boolean isIronSourceAvailable() {
        // Probes the initialization listener interface rather than the network class used by
        // isIronSourceNetworkAvailable below.
        boolean isIronSourceAvailable = BaseHelper.hasClass("com.ironsource.mediationsdk.sdk.InitializationListener");
        if (!isIronSourceAvailable) {
            LogHelper.d("ironsrc  has not improved, check please");
        }
        return isIronSourceAvailable;
    }

    public static boolean isIronSourceNetworkAvailable() {
        boolean isIronSourceNetworkAvailable = BaseHelper.hasClass("com.ironsource.sdk.IronSourceNetwork");
        if (!isIronSourceNetworkAvailable) {
            LogHelper.e("ironsource has not improved, please check it ");
        }
        return isIronSourceNetworkAvailable;
    }

    public static boolean isAppLovinMaxAvailable() {
        // No log is written for a missing AppLovin class; the caller gets only the boolean.
        return BaseHelper.hasClass("com.applovin.mediation.MaxAd");
    }

    public static boolean isAppLovinGoogleAdapterAvailable() {
        return BaseHelper.hasClass("com.applovin.mediation.adapters.GoogleMediationAdapter");
    }

    public static boolean isMoPubAvailable() {
        boolean isMoPubAvailable = BaseHelper.hasClass("com.mopub.common.AdapterConfigurationManager");
        if (!isMoPubAvailable) {
            LogHelper.d("mopub  has not improved, check please");
        }
        return isMoPubAvailable;
    }

    public static boolean isTikTokAvailable() {
        return BaseHelper.hasClass("com.bytedance.sdk.openadsdk.TTAdSdk");
    }

    public static boolean isUnityAdsAvailable() {
        boolean isUnityAdsAvailable = BaseHelper.hasClass("com.unity3d.ads.UnityAds");
        if (!isUnityAdsAvailable) {
            LogHelper.e("unity has not improved, please check it ");
        }
        return isUnityAdsAvailable;
    }

    public static boolean isVungleAvailable() {
        // Either of the two class names counts, so both package layouts probed here are accepted.
        boolean isVungleAvailable = BaseHelper.hasClass("com.vungle.ads.AdLoader") ||
                BaseHelper.hasClass("com.vungle.ads.VungleAds");
        if (!isVungleAvailable) {
            LogHelper.e("vungle has not improved, please check it ");
        }
        return isVungleAvailable;
    }
}
