/*
 * Interstitial ad built on InterstitialWrapper. The constructor records the activity with MsSDK so
 * that MsSDK.getContext can return it. The listener setter passes its argument straight through to
 * the superclass.
 */
package com.ms.sdk;

import android.app.Activity;

import com.ms.sdk.wrapper.interstitial.InterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.InterstitialLoadListener;
import com.ms.sdk.wrapper.interstitial.InterstitialWrapper;
import com.peldetro.common.tool.LogHelper;

/**
 * 插页广告
 */
public class MsInterstitialAd extends InterstitialWrapper {

    public MsInterstitialAd(final Activity activity, String adUnitId) {
        super(activity, adUnitId);
        MsSDK.rememberActivity(activity);
    }

    @Override
    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener){
        super.setInterstitialAdListener(interstitialAdListener);
    }

    public void setLoadCallBack(InterstitialLoadListener loadCallBack) {
        // A null load callback is logged and never reaches the superclass, so whatever load
        // callback the superclass already holds is kept.
        if (loadCallBack == null){
            LogHelper.cpLogE("MsInterstitialLoadCallback is null");
            return;
        }
        super.setLoadCallback(loadCallBack);
    }
}
