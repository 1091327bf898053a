/*
 * Main-thread task that passes a successful load's index, adapter and impression data from its
 * BannerLoadCallback to showAdView, which decides whether to display it.
 */
package com.ms.sdk.wrapper.banner;

import com.peldetro.common.RunWrapper;

class LoadedRunner extends RunWrapper {

    final BannerLoadCallback callback;

    LoadedRunner(BannerLoadCallback callback, String name) {
        super(name);
        this.callback = callback;
    }

    @Override
    public void run() {
        showLog();
        callback.bannerAd.showAdView(callback.index, callback.adapter, callback.impressData);
    }
}
