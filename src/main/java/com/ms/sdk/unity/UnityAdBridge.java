/*
 * Gives a Unity game one object for its ad calls. Interstitial and rewarded-video calls pass
 * straight to their bridges, which setActivity wires to the same UnityCallback. Banners are
 * created lazily per placement id and kept in a map. They are laid over the activity's content on
 * the main thread, and their display and click events go to bannerCallback. setActivity must come
 * before a banner can be shown.
 */
package com.ms.sdk.unity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ms.sdk.MsBannerAd;
import com.ms.sdk.MsSDK;
import com.ms.sdk.wrapper.banner.MsBannerAdListener;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.utils.BaseHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a Unity game calls: interstitials and rewarded videos through their bridges, and banners
 * laid over the activity at the top or the bottom. Ad events go to Unity; banner events go to the
 * banner callback.
 */
public class UnityAdBridge {
    /**
     * Any value other than POSITION_TOP is laid out at the bottom.
     */
    public static final int POSITION_TOP = 0;
    public static final int POSITION_BOTTOM = 1;

    private final UnityCallback unityCallback = new UnityCallback();
    private final Map<String, MsBannerAd> banners = new ConcurrentHashMap<>();
    /**
     * Defaults to the shared Unity callback, so banner events reach Unity until setBannerCallback
     * replaces it.
     */
    private volatile UnityCallback bannerCallback = unityCallback;
    private volatile int bannerPosition = POSITION_BOTTOM;
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
        InterstitialBridge.getInstance().setActivity(activity);
        InterstitialBridge.getInstance().setCallback(unityCallback);
        RewardedVideoBridge.getInstance().setActivity(activity);
        RewardedVideoBridge.getInstance().setCallback(unityCallback);
    }

    /** 1 turns the SDK's test (debug) mode on, 0 off. */
    public void setTestMode(int mode) {
        // Only 1 enables debug mode; 0, 2 or any other value turns it off.
        MsSDK.setDebuggable(mode == 1);
    }

    public void setBannerCallback(UnityCallback callback) {
        bannerCallback = callback;
    }

    /** POSITION_TOP or POSITION_BOTTOM, for banners laid out from now on. */
    public void setBannerPosition(int position) {
        // Read only when a banner is created, so banners already on screen keep their place.
        bannerPosition = position;
    }

    /** 1 shows the placement's banner, loading it first if need be; 0 hides it. */
    public void setBannerVisible(final String placementId, final int visible) {
        // The map lookup, creation and view changes all run on the main thread, as Android view
        // calls require.
        BaseHelper.runOnMainThread(new RunWrapper("unity-banner-visible") {
            @Override
            public void run() {
                showLog();
                MsBannerAd banner = banners.get(placementId);
                if (banner == null) {
                    // Hiding a placement that has no banner does nothing. Without an activity, no
                    // banner can be added.
                    if (visible == 0 || activity == null) {
                        return;
                    }
                    // createBanner also stores the banner in the map, so later calls for this
                    // placement reuse it.
                    banner = createBanner(placementId);
                }
                // The SDK's hidden flag is set along with the view's visibility, so both stay in
                // step.
                banner.setHiden(visible == 0);
                banner.getBannerView().setVisibility(visible == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    private MsBannerAd createBanner(final String placementId) {
        MsBannerAd banner = new MsBannerAd(activity, placementId);
        banner.setBannerAdListener(new MsBannerAdListener() {
            @Override
            public void onDisplayed() {
                bannerCallback.onBannerEvent("banner_didshow", "", placementId);
            }

            @Override
            public void onClicked() {
                bannerCallback.onBannerEvent("banner_didclick", "", placementId);
            }
        });
        // For example, POSITION_TOP gives CENTER_HORIZONTAL | TOP, and POSITION_BOTTOM gives
        // CENTER_HORIZONTAL | BOTTOM.
        int gravity = Gravity.CENTER_HORIZONTAL | (bannerPosition == POSITION_TOP ? Gravity.TOP : Gravity.BOTTOM);
        // addContentView lays the full-width banner over the existing content rather than pushing
        // it aside.
        activity.addContentView(banner.getBannerView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        banners.put(placementId, banner);
        return banner;
    }

    public void removeBanner(final String placementId) {
        // The entry is dropped at once on the caller's thread, so a setBannerVisible call after
        // this creates a new banner.
        final MsBannerAd banner = banners.remove(placementId);
        if (banner == null) {
            return;
        }
        BaseHelper.runOnMainThread(new RunWrapper("unity-banner-remove") {
            @Override
            public void run() {
                showLog();
                View view = banner.getBannerView();
                // The view is detached only when its parent is a ViewGroup. destroy then runs
                // after the view leaves the screen.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                banner.destroy();
            }
        });
    }

    public void loadInterstitial(String placeId) {
        InterstitialBridge.getInstance().loadAd(placeId);
    }

    public boolean isInterstitialReady(String placeId) {
        return InterstitialBridge.getInstance().isReady(placeId);
    }

    public void showInterstitial(String placeId) {
        InterstitialBridge.getInstance().showInterstitial(placeId);
    }

    /**
     * Rewarded video loads and readiness checks take no placement; only showRewardedVideo takes an
     * ad spot.
     */
    public void loadRewardedVideo() {
        RewardedVideoBridge.getInstance().loadRewardedVideo();
    }

    public boolean isRewardedVideoReady() {
        return RewardedVideoBridge.getInstance().isRewardedReady();
    }

    public void showRewardedVideo(String adspot) {
        RewardedVideoBridge.getInstance().showRewardedVideo(adspot);
    }

    /** While the game has no focus, display, click, reward and close events wait. */
    public void setFocused(boolean focused) {
        // Both bridges get the same focus state, so held events for both ad types follow the
        // game's focus.
        InterstitialBridge.getInstance().setFocused(focused);
        RewardedVideoBridge.getInstance().setFocused(focused);
    }
}
