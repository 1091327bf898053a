package com.ms.sdk.adapter;

import android.content.Context;

import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.load.AdLoadListener;

import java.util.UUID;

/**
 * A network adapter: loads one interstitial or rewarded ad of its network entry, shows it once and
 * reports what happens through its MsBaseAdListener. A network subclass does the loading and
 * showing and calls onLoadSuccess or onLoadFailure.
 */
public abstract class MsBaseAdapter {
    private final String requestId = UUID.randomUUID().toString();
    private MsAffInfo affInfo;
    private AdLoadListener<MsAffInfo> loadListener;
    private volatile MsBaseAdListener adListener;
    private volatile boolean loaded;
    private volatile boolean shown;
    private volatile boolean destroyed;
    private int resType;

    /** Starts loading the ad of the network entry; the outcome goes to the listener. */
    public final void load(Context context, MsAffInfo affInfo, AdLoadListener<MsAffInfo> listener) {
        this.affInfo = affInfo;
        this.loadListener = listener;
        loadAd(context);
    }

    protected abstract void loadAd(Context context);

    protected abstract void showAd();

    protected void onLoadSuccess() {
        loaded = true;
        loadListener.onLoaded(affInfo);
    }

    protected void onLoadFailure(String error) {
        loadListener.onError(affInfo, error);
    }

    public MsAffInfo getAffInfo() {
        return affInfo;
    }

    public String getRequestId() {
        return requestId;
    }

    /** Loaded, not yet shown and not destroyed. */
    public boolean isValid() {
        return loaded && !shown && !destroyed;
    }

    /** A valid ad can be shown at once. */
    public boolean isReady() {
        return isValid();
    }

    public boolean isShown() {
        return shown;
    }

    /** Marks how the ad was handed out (3: taken from the preload cache). */
    public void setResType(int resType) {
        this.resType = resType;
    }

    /** Makes a cached ad ready to hand out again: the listener of an earlier wrapper is dropped. */
    public void restoreForPreload() {
        adListener = null;
    }

    public void setMsBaseAdListener(MsBaseAdListener listener) {
        adListener = listener;
    }

    protected MsBaseAdListener getMsBaseAdListener() {
        return adListener;
    }

    public void show() {
        shown = true;
        showAd();
    }

    public void destroy() {
        destroyed = true;
    }
}
