/*
 * Drives the ad SDK through static state. prepareAd stores the activity, listener and interstitial
 * placement. initMsSdk then starts the SDK, and its success callback creates the interstitial and
 * registers the reward-video load callback. When a load fails, the callback is registered again on
 * the worker pool with a growing delay, up to three times for each ad kind. Load results, show
 * events and rewards all return through the shared ADLoadListener. destroyMsAd drops the activity,
 * the interstitial and the listener, so prepareAd must run again before events reach the game.
 */
package com.game.sdk.ad;

import android.app.Activity;

import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.core.lib.utils.LibLog;
import com.ms.sdk.MsInterstitialAd;
import com.ms.sdk.MsRewardVideoAd;
import com.ms.sdk.MsSDK;
import com.ms.sdk.LifecycleDispatcher;
import com.ms.sdk.wrapper.interstitial.InterstitialAdListener;
import com.ms.sdk.wrapper.video.VideoLoadListener;

import java.lang.ref.WeakReference;

public class JSMSAD {
    /**
     * Held weakly so the static field does not keep a finished activity alive. setActivityRef
     * replaces it, and destroyMsAd clears it.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Can be null before prepareAd or after destroyMsAd, which is why every callback checks it
     * first.
     */
    private static JSADManager.ADLoadListener adLoadListener;
    private static MsInterstitialAd interstitialAd;
    private static String interstitialId;
    /**
     * Set only in the init success callback. It gates forwarding of stop, back-press, pause and
     * destroy, and it turns later initMsSdk calls into the short path.
     */
    private static boolean sdkInitialized;
    /**
     * Number of reward load retries since the last video close. Only onVideoAdClosed sets it back
     * to 0.
     */
    private static int rewardRetryCount;
    private static boolean initPending;
    private static int interstitialRetryCount;

    /**
     * Runs on the worker pool and does nothing once the activity is gone. Any exception from the
     * SDK is caught and dropped.
     */
    private static Runnable rewardLoadRunnable = new Runnable() {
        public void run() {
            try {
                if (JSMSAD.activityRef != null && JSMSAD.activityRef.get() != null) {
                    MsRewardVideoAd.getInstance(JSMSAD.activityRef.get()).setLoadCallback(rewardLoadCallback);
                }
            }
            catch (Exception ex) {
            }
        }
    };

    private static VideoLoadListener rewardLoadCallback = new VideoLoadListener() {
        @Override
        public void onLoadFailed() {
            if (JSMSAD.adLoadListener != null) {
                JSMSAD.adLoadListener.onRewardADLoaded(false);
            }
            // retry up to three times with a growing delay
            if (JSMSAD.rewardRetryCount < 3) {
                ++JSMSAD.rewardRetryCount;
                BaseThreadHelper.runInWorkThreadPool(rewardLoadRunnable, 3000 + JSMSAD.rewardRetryCount * 1000);
            }
        }

        @Override
        public void onLoadSuccessed() {
            if (JSMSAD.adLoadListener != null) {
                JSMSAD.adLoadListener.onRewardADLoaded(true);
            }
        }
    };

    private static Runnable interstitialLoadRunnable = new Runnable() {
        public void run() {
            try {
                if (JSMSAD.interstitialAd != null) {
                    JSMSAD.interstitialAd.setLoadCallBack(interstitialLoadCallback);
                }
            }
            catch (Exception ex) {
            }
        }
    };

    private static com.ms.sdk.wrapper.interstitial.InterstitialLoadListener interstitialLoadCallback = new com.ms.sdk.wrapper.interstitial.InterstitialLoadListener() {
        @Override
        public void onLoadFailed(String errorMessage) {
            if (JSMSAD.adLoadListener != null) {
                JSMSAD.adLoadListener.onInterstitialADLoaded(errorMessage, false);
            }
            // retry up to three times with a growing delay
            if ((JSMSAD.interstitialAd != null) && (JSMSAD.interstitialRetryCount < 3)) {
                ++JSMSAD.interstitialRetryCount;
                BaseThreadHelper.runInWorkThreadPool(interstitialLoadRunnable, 3000 + JSMSAD.interstitialRetryCount * 1000);
            }
        }

        @Override
        public void onLoadSuccessed(String adType) {
            if (JSMSAD.adLoadListener != null) {
                // The retry count is reset only when a listener is present. With no listener,
                // earlier retries still count against the limit of three.
                JSMSAD.interstitialRetryCount = 0;
                JSMSAD.adLoadListener.onInterstitialADLoaded(adType, true);
            }
        }
    };

    protected static void stopMsAd(Activity activity) {
        if (sdkInitialized) {
            LifecycleDispatcher.onStop(activity);
        }
    }

    protected static void backPressMsAd(Activity activity) {
        if (sdkInitialized) {
            LifecycleDispatcher.onBackPressed(activity);
        }
    }

    private static void setActivityRef(Activity activity) {
        if (activityRef != null) {
            // Clears the old reference before replacing it.
            activityRef.clear();
        }
        activityRef = new WeakReference<Activity>(activity);
    }

    protected static void showInterstitial(String placement) {
        if (interstitialAd != null) {
            // A new listener is installed on every show, replacing the one from the previous show.
            // Nothing happens when the interstitial has not been created yet.
            interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
                @Override
                public void onClicked() {
                    if (JSMSAD.adLoadListener != null) {
                        JSMSAD.adLoadListener.onILAdClick();
                    }
                }

                @Override
                public void onClosed() {
                    if (JSMSAD.adLoadListener != null) {
                        JSMSAD.adLoadListener.onILAdClose();
                    }
                    // Closing an interstitial restores its full budget of three load retries.
                    JSMSAD.interstitialRetryCount = 0;
                }

                @Override
                public void onDisplayed() {
                    if (JSMSAD.adLoadListener != null) {
                        JSMSAD.adLoadListener.onILAdShown(true);
                    }
                }

                @Override
                public void onShowFailed(String errorMessage) {
                    if (JSMSAD.adLoadListener != null) {
                        JSMSAD.adLoadListener.onILAdShown(false);
                    }
                }
            });
            interstitialAd.show();
        }
    }

    protected static void showRewardVideo() {
        // Needs activityRef to have been set by prepareAd, restartMsAd or isAdReady before this
        // call.
        MsRewardVideoAd videoAd = MsRewardVideoAd.getInstance(activityRef.get());
        videoAd.setVideoAdListener(new com.ms.sdk.wrapper.video.VideoAdListener() {
            @Override
            public void onVideoAdClicked() {
                if (JSMSAD.adLoadListener != null) {
                    JSMSAD.adLoadListener.onRewardAdClick();
                }
            }

            @Override
            public void onVideoAdClosed() {
                if (JSMSAD.adLoadListener != null) {
                    JSMSAD.adLoadListener.onRewardAdClose();
                }
                JSMSAD.rewardRetryCount = 0;
                // After a close, the retry count is reset and the load callback is registered
                // again 2 s later to prepare the next video.
                BaseThreadHelper.runInWorkThreadPool(rewardLoadRunnable, 2000L);
            }

            @Override
            public void onVideoAdDisplayed() {
                if (JSMSAD.adLoadListener != null) {
                    JSMSAD.adLoadListener.onRewardAdShown(true);
                }
            }

            @Override
            public void onVideoAdDontReward(String errorMessage) {
                if (JSMSAD.adLoadListener != null) {
                    JSMSAD.adLoadListener.onRewardAdGiven(false);
                }
            }

            @Override
            public void onVideoAdReward() {
                if (JSMSAD.adLoadListener != null) {
                    LibLog.i("onVideoAdReward MS AD SDK \u901a\u77e5\u53d1\u653e\u6fc0\u52b1");
                    JSMSAD.adLoadListener.onRewardAdGiven(true);
                }
            }

            @Override
            public void onVideoAdShowFailed(String errorMessage) {
                if (JSMSAD.adLoadListener != null) {
                    JSMSAD.adLoadListener.onRewardAdShown(false);
                }
            }
        });
        videoAd.show("reward_video");
    }

    protected static void initMsSdk(String clientId) {
        // Without an activity, the call only marks init as pending and returns, so it must be
        // called again after prepareAd.
        if ((activityRef == null) || (activityRef.get() == null)) {
            initPending = true;
            return;
        }
        // A repeated call after a successful init only creates again the interstitial that
        // destroyMsAd cleared.
        if (sdkInitialized) {
            // After a successful init, a repeat call only rebuilds the interstitial when
            // destroyMsAd has cleared it.
            if (interstitialAd == null) {
                createInterstitial(interstitialId);
            }
            return;
        }
        initPending = false;
        MsSDK.setDebuggable(false);
        MsSDK.init(activityRef.get(), new callback.InitListener() {
            @Override
            public void onInitializationFail(String errorMessage) {
                if (LibLog.canDebugLog()) {
                    LibLog.i("====>\u00a0MSSDK init fail, " + errorMessage);
                }
            }

            @Override
            public void onInitializationSuccess() {
                try {
                    if (LibLog.canDebugLog()) {
                        LibLog.i("====>\u00a0MSSDK init success");
                    }
                    // Set before the interstitial is created, so lifecycle forwarding is active
                    // even if the code below throws and the exception is dropped.
                    sdkInitialized = true;
                    // Uses the placement stored by prepareAd at the moment the callback runs, not
                    // the value at the time of the call.
                    if (activityRef != null) {
                        createInterstitial(interstitialId);
                        MsRewardVideoAd.getInstance(activityRef.get()).setLoadCallback(rewardLoadCallback);
                    }
                }
                catch (Exception ex) {
                }
            }
        });
    }

    protected static void prepareAd(Activity activity, String interstitialId, JSADManager.ADLoadListener listener) {
        setActivityRef(activity);
        adLoadListener = listener;
        JSMSAD.interstitialId = interstitialId;
    }

    protected static boolean isAdReady(Activity activity, boolean isReward) {
        if (isReward) {
            // For reward checks, the given activity is adopted only when none is held. An existing
            // reference is kept even if it differs.
            if ((activity != null) && ((activityRef == null) || (activityRef.get() == null))) {
                setActivityRef(activity);
            }
            return MsRewardVideoAd.getInstance(activityRef.get()).isReady();
        }
        else {
            // Returns false until an interstitial exists, which happens after init succeeds or
            // after a repeat initMsSdk call.
            return (interstitialAd != null) && interstitialAd.isReady();
        }
    }

    protected static void loadAd() {}

    /**
     * Does nothing without a stored activity. Otherwise it replaces any held interstitial and
     * registers its load callback on the worker pool.
     */
    private static void createInterstitial(String placementId) {
        if (activityRef != null) {
            interstitialAd = new MsInterstitialAd(activityRef.get(), placementId);
            BaseThreadHelper.runInWorkThreadPool(new RunWrapper(interstitialLoadRunnable));
        }
    }

    protected static void destroyMsAd(Activity activity) {
        // Before init succeeds, the activity, interstitial and listener are all kept.
        if (sdkInitialized) {
            LifecycleDispatcher.onDestroy(activity);
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            interstitialAd = null;
            adLoadListener = null;
        }
    }

    protected static void pauseMsAd(Activity activity) {
        if (sdkInitialized) {
            LifecycleDispatcher.onPause(activity);
        }
    }

    protected static void restartMsAd(Activity activity) {
        // Refreshes the activity reference on every restart, whether or not the SDK is
        // initialized. Restart, resume and start are forwarded without checking init.
        setActivityRef(activity);
        LifecycleDispatcher.onRestart(activity);
    }

    protected static void resumeMsAd(Activity activity) {
        LifecycleDispatcher.onResume(activity);
    }

    protected static void startMsAd(Activity activity) {
        LifecycleDispatcher.onStart(activity);
    }
}
