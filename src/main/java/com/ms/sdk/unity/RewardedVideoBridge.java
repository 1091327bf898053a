/*
 * Bridges one rewarded video ad to Unity. One process-wide instance holds the activity, the Unity
 * callback and a single wrapped ad that serves every adspot; ensureVideoAd creates that ad lazily
 * on the first check, load or show. Load results are sent to Unity immediately. Display, click,
 * reward, no-reward, close and show-failure events are queued and sent one per main-thread pass,
 * only while the app has focus. Each show installs a fresh ad listener bound to that show's
 * adspot, so later events carry the adspot of the most recent show.
 */
package com.ms.sdk.unity;

import android.app.Activity;

import com.ms.sdk.string.EventStrings;
import com.ms.sdk.wrapper.video.RewardVideoWrapper;
import com.ms.sdk.wrapper.video.VideoAdListener;
import com.ms.sdk.wrapper.video.VideoLoadListener;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.utils.BaseHelper;

import java.util.Vector;

import app.debug.DebugFlags;

public class RewardedVideoBridge {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile RewardedVideoBridge instance;

    public static RewardedVideoBridge getInstance() {
        if (instance == null) {
            synchronized (RewardedVideoBridge.class) {
                if (instance == null) {
                    instance = new RewardedVideoBridge();
                }
            }
        }
        return instance;
    }

    // 无焦点时消息先排队，有焦点后再发
    private boolean focused = true;
    private Activity activity;

    /**
     * FIFO queue of focus-gated events: enqueueReward appends to it and notifyRunnable removes
     * from the front.
     */
    private Vector<PendingRewardCall> pendingCalls = new Vector<PendingRewardCall>(12);

    // 延迟后若仍有焦点，转到主线程发送排队的消息
    private void scheduleNotify(int delayMs) {
        // The 50 ms or 100 ms delay runs on a worker thread and focus is checked after it, so
        // losing focus meanwhile leaves the queue for the next setFocused(true).
        BaseHelper.runOnWorkThread(new RunWrapper("unity-rwd-notifySendUnityMessageAfterFocused") {
            @Override
            public void run() {
                if (focused && pendingCalls.size() > 0) {
                    BaseHelper.runOnMainThread(notifyRunnable);
                }
            }
        }, delayMs);
    }


    /**
     * Creates the shared ad on the first call when an activity is set. Without an activity it
     * returns false.
     */
    protected boolean isRewardedReady() {
        if (null == activity) {
            return false;
        }
        if (rewardedVideoAd == null) {
            ensureVideoAd();
        }
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isReady();
        }
        return false;
    }

    /**
     * Only regaining focus, with a callback set and events queued, triggers a send. Losing focus
     * just halts the drain and keeps the queue.
     */
    protected void setFocused(boolean f) {
        this.focused = f;
        if (f && null != callback && pendingCalls.size() > 0)
            this.scheduleNotify(100);
    }

    /**
     * Each report method forwards to the ad only once it exists. Before the first check, load or
     * show they do nothing.
     */
    protected void reportRewardCancel(String adStyle) {
        if (null != rewardedVideoAd) {
            rewardedVideoAd.reportRDRewardCancel(adStyle);
        }
    }

    protected void reportRewardClick(String adStyle) {
        if (null != rewardedVideoAd) {
            rewardedVideoAd.reportRDRewardClick(adStyle);
        }
    }

    protected void reportRewardClose(String adStyle) {
        if (null != rewardedVideoAd) {
            rewardedVideoAd.reportRDRewardClose(adStyle);
        }
    }

    protected void reportRewardGiven(String adStyle) {
        if (null != rewardedVideoAd) {
            rewardedVideoAd.reportRDRewardGiven(adStyle);
        }
    }

    protected void reportPluginShowDid(String adspot) {
        if (null != rewardedVideoAd) {
            rewardedVideoAd.reportPluginShowDid(adspot);
        }
    }

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without an activity nothing happens and Unity is not told. The load listener is built, and
     * the ad ensured, only on the first call; later calls reuse both and pass the same listener to
     * setLoadCallback again.
     */
    protected void loadRewardedVideo() {
        if (activity == null) {
            return;
        }
        if (videoLoadCallback == null) {
            if (rewardedVideoAd == null) {
                ensureVideoAd();
            }
            videoLoadCallback = new VideoLoadListener() {

                @Override
                public void onLoadSuccessed() {
                    if (rewardedVideoAd != null) {
                        // Load results reach Unity with an empty adspot, because the load path
                        // carries none.
                        videoListener.onVideoLoadSucceeded("");
                    }
                }

                @Override
                public void onLoadFailed() {
                    if (rewardedVideoAd != null) {
                        videoListener.onVideoLoadFailed("");
                    }
                }

            };
        }
        rewardedVideoAd.setLoadCallback(videoLoadCallback);
    }

    protected void setCallback(UnityCallback c) {
        callback = c;
    }

    /**
     * Unity gets the show event right away, while the listener swap and show run 50 ms later on
     * the main thread. The adspot is stored on the shared ad and read only when the show runs, so
     * a second call within those 50 ms replaces the adspot the first one shows.
     */
    protected void showRewardedVideo(String adspot) {
        if (activity == null) {
            return;
        }
        if (rewardedVideoAd == null) {
            ensureVideoAd();
        }
        if (callback != null) {
            callback.sendMessage(EventStrings.RWD_EVENT_SHOW, "", adspot);
        }
        rewardedVideoAd.placeId = adspot;
        BaseHelper.runOnMainThread(new RunWrapper("unity-video-show") {
            @Override
            public void run() {
                // A new listener is made on each show and captures this adspot, replacing the one
                // from any earlier show. The wrapper's later events are therefore reported under
                // this adspot.
                rewardedVideoAd.setVideoAdListener(new VideoAdListener() {
                    @Override
                    public void onVideoAdClicked() {
                        if (videoListener != null)
                            videoListener.onVideoClicked(adspot);
                    }

                    @Override
                    public void onVideoAdClosed() {
                        if (videoListener != null)
                            videoListener.onVideoClosed(adspot);
                    }

                    @Override
                    public void onVideoAdDisplayed() {
                        if (videoListener != null)
                            videoListener.onVideoDisplayed(adspot);
                    }

                    @Override
                    public void onVideoAdDontReward(String error) {
                        if (videoListener != null)
                            videoListener.onVideoDontReward(adspot, error);
                    }

                    @Override
                    public void onVideoAdReward() {
                        if (videoListener != null)
                            videoListener.onVideoReward(adspot);
                    }

                    @Override
                    public void onVideoAdShowFailed(String error) {
                        if (videoListener != null)
                            videoListener.onVideoShowFailed(adspot, error);
                    }
                });
                rewardedVideoAd.show(rewardedVideoAd.placeId);
                // The plugin-show report is sent only when the debug flag is enabled.
                if (DebugFlags.isDebugEnabled()) {
                    rewardedVideoAd.reportPluginShow("will show reward ad from plugin.");
                }
            }
        }, 50);
    }

	/** 在主线程逐条发送排队的消息。 */
	private RunWrapper notifyRunnable = new RunWrapper("unity-rwd-notifyRun") {
		@Override
		public void run() {
            showLog();
            // Sends one event per pass and reposts itself while more remain. A null callback or
            // lost focus leaves the queue untouched until focus returns.
            if (focused && pendingCalls.size() > 0 && null != callback) {
                PendingRewardCall call = pendingCalls.remove(0);
                callback.sendMessage(call.eventName, call.message, call.placeId);
                if (pendingCalls.size() > 0)
                    BaseHelper.runOnMainThread(this);
            }
        }
    };

    /**
     * 排队等待发给Unity的消息，详见 {@link #scheduleNotify(int)}
     */
    private class PendingRewardCall {
        String eventName;

        String message;

        String placeId;

        String callbackKey;
    }

    /**
     * Queues the event even while unfocused. A send is scheduled 50 ms later only when focused;
     * otherwise setFocused(true) starts it.
     */
    private void enqueueReward(String type, String msg, String adspot) {
        PendingRewardCall call = new PendingRewardCall();
        call.eventName = type;
        call.message = msg;
        call.placeId = adspot;
        call.callbackKey = "callbackMessageKeyFunctionName";
        this.pendingCalls.add(call);
        if (focused) {
            scheduleNotify(50);
        }
    }

    /**
     * Sends immediately with an empty placement id, bypassing the focus queue.
     */
    public void notifyUnity(String eventName, String message) {
        if (null != callback) {
            callback.sendMessage(eventName, message, "");
        }
    }

    /**
     * Load results go straight to Unity, and the other events are queued through enqueueReward.
     * The show-failure message is the fixed text followed by ": " and the error, while the
     * no-reward message is the fixed text alone.
     */
    private RewardedVideoAd.RewardedVideoListener videoListener = new RewardedVideoAd.RewardedVideoListener() {

        @Override
        public void onVideoLoadFailed(String adspot) {
            if (null != callback) {
                callback.sendMessage(EventStrings.RWD_EVENT_LOAD_FAILED, EventStrings.RWD_MSG_LOAD_FAILED, adspot);
            }
        }

        @Override
        public void onVideoShowFailed(String adspot, String error) {
            if (null != callback) {
                enqueueReward(EventStrings.RWD_EVENT_SHOW_FAILED, EventStrings.RWD_MSG_SHOW_FAILED
                        + ": " + error,
                        adspot);
            }
        }

        @Override
        public void onVideoDontReward(String adspot, String error) {
            if (null != callback) {
                enqueueReward(EventStrings.RWD_EVENT_DONT_REWARD, EventStrings.RWD_MSG_DONT_REWARD, adspot);
            }
        }

        @Override
        public void onVideoClosed(String adspot) {
            if (null != callback) {
                enqueueReward(EventStrings.RWD_EVENT_CLOSED, EventStrings.RWD_MSG_CLOSED, adspot);
            }
        }

        @Override
        public void onVideoDisplayed(String adspot) {
            if (null != callback) {
                enqueueReward(EventStrings.RWD_EVENT_DISPLAYED, EventStrings.RWD_MSG_DISPLAYED, adspot);
            }
        }

        @Override
        public void onVideoLoadSucceeded(String adspot) {
            if (null != callback) {
                callback.sendMessage(EventStrings.RWD_EVENT_LOADED, EventStrings.RWD_MSG_LOADED, adspot);
            }
        }

        @Override
        public void onVideoReward(String adspot) {
            if (null != callback) {
                enqueueReward(EventStrings.RWD_EVENT_REWARD, EventStrings.RWD_MSG_REWARD, adspot);
            }
        }

        @Override
        public void onVideoClicked(String adspot) {
            if (null != callback) {
                enqueueReward(EventStrings.RWD_EVENT_CLICKED, EventStrings.RWD_MSG_CLICKED, adspot);
            }
        }
    };

    /**
     * Single ad shared by all adspots. It stays null until ensureVideoAd runs with an activity
     * set.
     */
    private RewardedVideoAd rewardedVideoAd;

    private UnityCallback callback;

    private static class RewardedVideoAd extends
            RewardVideoWrapper {
        protected interface RewardedVideoListener {
            void onVideoLoadFailed(String adspot);

            void onVideoShowFailed(String adspot, String error);

            void onVideoDontReward(String adspot, String error);

            void onVideoClosed(String adspot);

            void onVideoDisplayed(String adspot);

            void onVideoLoadSucceeded(String adspot);

            void onVideoReward(String adspot);

            void onVideoClicked(String adspot);
        }

        public RewardedVideoAd(Activity a) {
        }

        boolean rewarded;
        /**
         * Set by ensureVideoAd to the bridge's videoListener right after construction.
         */
        RewardedVideoListener listener;

        /**
         * Overwritten by every showRewardedVideo call and read when the delayed show runs.
         */
        String placeId;
    }

    VideoLoadListener videoLoadCallback;

    /**
     * Does nothing without an activity or when the ad already exists, so at most one ad is created
     * per instance.
     */
    private void ensureVideoAd() {
        if (activity != null && rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd(activity);
            rewardedVideoAd.listener = videoListener;
        }
    }
}
