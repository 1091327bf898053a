/*
 * Receives the result of one adapter's load and carries the adapter and its list index back to
 * MsBannerAd. A failure goes to retryLoad, with an extra delay for certain error messages from one
 * network. A success resets that index's retry count and posts a LoadedRunner to the main thread,
 * which calls showAdView.
 */
package com.ms.sdk.wrapper.banner;

import android.text.TextUtils;

import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.tool.LogHelper;

class BannerLoadCallback implements MsBannerLoadCallback {

    final BannerAdapter adapter;

    final MsBannerAd bannerAd;

    /**
     * Position of the adapter in the placement's network list; MsBannerAd uses it both as the
     * retry key and as the display priority.
     */
    final int index;

    String impressData;

    BannerLoadCallback(MsBannerAd ad, BannerAdapter adapter, int index) {
        this.bannerAd = ad;
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onError(String errorMessage) {
        try {
            long delayTime = 0;
            //facebook根据错误信息，进行计时延后
            if (!TextUtils.isEmpty(errorMessage) && this.adapter.getAffInfo().mAffName.contains("facebook")) {
                if (errorMessage.contains("Ad was re-loaded too frequently")) {
                    //广告加载过于频繁，额外延后35分钟再次加载
                    delayTime = 35 * 60 * 1000;
                } else if (errorMessage.contains("No fill")) {
                    //没有广告填充，额外延后45分钟再次加载
                    delayTime = 45 * 60 * 1000;
                } else if (errorMessage.contains("Application is blocked")) {
                    //应用被阻止，额外延后15分钟再次加载
                    delayTime = 15 * 60 * 1000;
                }
            }

            // The extra delay is added on top of the policy delay, so a "No fill" error waits an
            // added 2,700,000 ms beyond the policy delay for the current count; other errors and
            // other networks add 0.
            bannerAd.retryLoad(index, adapter, delayTime);

        } catch (Throwable e) {
        }
    }

    @Override
    public void onLoaded(String impressData) {
        // Stored before the try block so LoadedRunner can hand it to showAdView, which keeps it
        // for the SHOWOK and CLICK tracking events.
        this.impressData = impressData;
        try {
            LogHelper.i("MsBannerAd: " + bannerAd.mPlacement + ": onLoaded " + adapter.getAffInfo().mAffName);

            // 广告请求成功，retryCount归为0
            bannerAd.mRetryMap.put(index, 0);

            BaseHelper.runOnMainThread(new LoadedRunner(this, "banner onLoaded"));
        } catch (Throwable e) {
        }
    }
}
