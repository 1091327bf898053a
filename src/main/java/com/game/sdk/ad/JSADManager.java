/*
 * Static facade that forwards ad setup, readiness checks and activity lifecycle events to JSMSAD.
 * Most methods pass straight through. Resume runs on the worker pool 50 ms later. Both show
 * methods block touch input, show the ad on the main thread after 100 ms, and lift the block from
 * the worker pool after 1200 ms, whether or not the ad appeared.
 */
package com.game.sdk.ad;

import android.app.Activity;

import com.cocos.lib.CocosActivity;
import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.BaseThreadHelper;

public class JSADManager
{
    /**
     * Has effect only after onActivityCreate has stored an activity. Otherwise JSMSAD records a
     * pending init and returns, and this must be called again later.
     */
    public static void doInitAD(String clientId)
    {
        JSMSAD.initMsSdk(clientId);
    }

    public static boolean isReady(Activity activity, boolean isVideoType)
    {
        return JSMSAD.isAdReady(activity, isVideoType);
    }

    public static void loadAD()
    {
        JSMSAD.loadAd();
    }

    /**
     * Stores the activity, interstitial placement and listener that every later ad callback uses.
     * It must run before doInitAD.
     */
    public static void onActivityCreate(Activity activity, String interstitialId, ADLoadListener listener)
    {
        JSMSAD.prepareAd(activity, interstitialId, listener);
    }

    public static void onActivityDestroy(Activity activity)
    {
        JSMSAD.destroyMsAd(activity);
    }

    public static void onActivityPause(Activity activity)
    {
        JSMSAD.pauseMsAd(activity);
    }

    public static void onActivityRestart(Activity activity)
    {
        JSMSAD.restartMsAd(activity);
    }

    public static void onActivityResume(final Activity activity)
    {
        BaseThreadHelper.runInWorkThreadPool(new RunWrapper(new Runnable()
        {public void run() {JSMSAD.resumeMsAd(activity);}}), 50L);
    }

    public static void onActivityStart(Activity activity)
    {
        JSMSAD.startMsAd(activity);
    }

    public static void onActivityStop(Activity activity)
    {
        JSMSAD.stopMsAd(activity);
    }

    public static void onBackPress(Activity activity)
    {
        JSMSAD.backPressMsAd(activity);
    }

    public static void showILAD(final String placementId)
    {
        // Touch stays blocked from now until the 1200 ms task runs, which covers the 100 ms delay
        // before the show call.
        CocosActivity.blockTouch(true);
        BaseThreadHelper.runOnMainThread(new Runnable()
        {public void run() {JSMSAD.showInterstitial(placementId);}}, 100L);
        BaseThreadHelper.runInWorkThreadPool(new Runnable()
        {public void run() {CocosActivity.blockTouch(false);}}, 1200L);
    }

    public static void showRDAD()
    {
        CocosActivity.blockTouch(true);
        BaseThreadHelper.runOnMainThread(new Runnable()
        {public void run() {JSMSAD.showRewardVideo();}}, 100L);
        BaseThreadHelper.runInWorkThreadPool(new Runnable()
        {public void run() {CocosActivity.blockTouch(false);}}, 1200L);
    }

    /**
     * Receives load, show, click, close and reward results for both ad kinds. Load failures can
     * arrive several times because of retries.
     */
    public static interface ADLoadListener
    {
        public void onILAdClick();

        public void onILAdClose();

        public void onILAdShown(boolean isSuccess);

        public void onInterstitialADLoaded(String adType, boolean isSuccess);

        public void onRewardADLoaded(boolean isSuccess);

        public void onRewardAdClick();

        public void onRewardAdClose();

        public void onRewardAdGiven(boolean isSuccess);

        public void onRewardAdShown(boolean willShow);
    }
}
