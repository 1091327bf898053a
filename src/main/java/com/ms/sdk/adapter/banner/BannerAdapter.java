package com.ms.sdk.adapter.banner;

import android.view.View;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;

/**
 * A banner network adapter: loads an ad of its network entry into its ad view, reloads it on
 * request and reports taps. A network subclass does the loading and calls onLoadSuccess or
 * onLoadFailure.
 */
public abstract class BannerAdapter {
    private MsAffInfo affInfo;
    private MsAdType bannerType;
    private MsBannerListener bannerListener;
    private MsBannerLoadCallback loadCallback;
    private volatile boolean loading;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    protected abstract void loadAd();

    /** The view the ad is drawn in. */
    public abstract View getAdView();

    public void setAffInfo(MsAffInfo affInfo) {
        this.affInfo = affInfo;
    }

    public MsAffInfo getAffInfo() {
        return affInfo;
    }

    public void setBannerType(MsAdType bannerType) {
        this.bannerType = bannerType;
    }

    public void setBannerListener(MsBannerListener listener) {
        bannerListener = listener;
    }

    protected MsBannerListener getBannerListener() {
        return bannerListener;
    }

    /** Loaded and not destroyed. */
    public boolean isValid() {
        return loaded && !destroyed;
    }

    public boolean isLoading() {
        return loading;
    }

    public void load(MsBannerLoadCallback callback) {
        loadCallback = callback;
        loading = true;
        loaded = false;
        loadAd();
    }

    /** Loads a new ad into the view, with the callback of the last load. */
    public void reload() {
        if (loadCallback != null && !loading && !destroyed) {
            load(loadCallback);
        }
    }

    /** Ends a load that threw before it could report. */
    public void errorLoading() {
        loading = false;
    }

    protected void onLoadSuccess(String impressData) {
        loading = false;
        loaded = true;
        loadCallback.onLoaded(impressData);
    }

    protected void onLoadFailure(String error) {
        loading = false;
        loadCallback.onError(error);
    }

    public void destroy() {
        destroyed = true;
    }
}
