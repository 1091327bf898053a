/*
 * Banner ad built on BannerAd. The Activity constructor also records the activity for
 * MsSDK.getContext; the deprecated Context constructor does not.
 */
package com.ms.sdk;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.wrapper.banner.BannerAd;

/**
 * 横幅广告
 */
public class MsBannerAd extends BannerAd {
    @Deprecated
    public MsBannerAd(Context context, String positionKey) {
        super(context, positionKey);
    }

    public MsBannerAd(Activity activity, String positionKey) {
        super(activity, positionKey);
        MsSDK.rememberActivity(activity);
    }
}
