/*
 * Concrete banner for a placement that reports the BANNER ad type, which MsBannerAd uses to build
 * its config key and to set up each adapter.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.adapter.common.MsAdType;

/**
 * 横幅广告
 *
 */
public class BannerAd extends MsBannerAd {
    @Override
    public MsAdType getAdType() {
        return MsAdType.BANNER;
    }

    public BannerAd(Activity activity, String placement) {
        super(activity, placement);
    }

    @Deprecated
    public BannerAd(Context context, String placement) {
        super(context, placement);
    }
}
