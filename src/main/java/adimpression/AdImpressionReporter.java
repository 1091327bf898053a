/*
 * Sends one Firebase Analytics ad_impression event per call, built from an AdImpressionInfo.
 * isFirebaseAvailable lets a caller check that the Firebase Analytics class can be found before
 * calling reportAdImpression, which uses that class directly.
 */
package adimpression;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ms.sdk.AdImpressionInfo;
import com.peldetro.common.base.utils.BaseHelper;

public class AdImpressionReporter {

    public Boolean isFirebaseAvailable(){
        return BaseHelper.hasClass("com.google.firebase.analytics.FirebaseAnalytics");
    }
    /**
     * Only the "max" and "ironsource" mediations set a platform and unit name. Others still send
     * source, format and revenue. Revenue is always labelled USD, and the mediation must be
     * non-null.
     */
    public void reportAdImpression(Context context, AdImpressionInfo info){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // Mediation names are compared case-sensitively, so "MAX" or "IronSource" fall through
        // with no platform or unit name set.
        if (info.getMediation().equals("max")) {
            bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
            bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, info.getAdUnitId());
        } else if (info.getMediation().equals("ironsource")) {
            bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "ironSource");
            // Under ironSource the unit name comes from the instance name, not from the ad unit id
            // that max uses.
            bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, info.getInstanceName());
        }
        bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, info.getNetworkName());
        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, info.getAdFormat());
        // logEvent runs only after every key is set. A null network name or format is stored as a
        // null string value.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, info.getRevenue());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
    }
}
