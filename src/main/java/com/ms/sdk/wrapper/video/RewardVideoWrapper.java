/*
 * Runs the reward-video ad slot: it looks up the slot's config, peeks a ready adapter from a
 * request strategy, plays that adapter on the main thread, and relays the adapter's events to the
 * caller's VideoAdListener while reporting each one. isValidated gates isReady, show and
 * setLoadCallback, and caches the peeked adapter in mPeekedRewardVideoAdapter. show moves that
 * adapter into mShowingAdapter before playAd runs. The VideoAdListener must be set before show,
 * because show reads it for failure callbacks and drops it after a failed show or a close.
 */
package com.ms.sdk.wrapper.video;

import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.policy.RetryPolicy;
import com.ms.sdk.managerad.config.AdConfig;
import com.ms.sdk.managerad.config.AdConfigManager;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.ms.sdk.managerad.strategy.RequestStrategy;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.string.EventStrings;
import com.ms.sdk.wrapper.MsBaseWrapper;
import com.peldetro.common.OpenUpBaseSDK;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.string.BaseStrTable;
import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.base.utils.BaseTrackingHelper;
import com.peldetro.common.tool.LogHelper;
import com.peldetro.network.NetworkUtil;

import report.PluginReport;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * @Description：激励视频广告平台层
 */
public class RewardVideoWrapper extends MsBaseWrapper<VideoLoadListener> {

    /**
     * Written only by takeVideoDuration.
     */
    private long videoTime = 0;
    private VideoAdListener mAdShowListener;
    /**
     * Last event passed to updateAdsEvent; handleAbnormalReturn and dispatchRewardCallback branch
     * on it.
     */
    private AdsEvent mViewShowStatus;
    /**
     * Set in playAd; takeVideoDuration reads it and sets it back to zero.
     */
    private long mVideoStartTime; //视频展示的开始时间
    /**
     * Latched true by updateAdsEvent on GIVEN_REWORD and reset to false by each playAd, so it
     * describes the current showing only.
     */
    private boolean isRewardCallback = false;
    /**
     * Counts lookups that found no config; shouldRetryConfig caps it at 3 and no code here resets
     * it.
     */
    private int mConfigMissedCount;
    /**
     * Adapter that isValidated found ready; show moves it to mShowingAdapter and nulls this field,
     * so one peeked adapter is played at most once.
     */
    private MsBaseAdapter mPeekedRewardVideoAdapter;
    /**
     * Latest lookup result from resetConfig, which can be null.
     */
    private AdConfig mConfig;

    @Override
    protected void resetConfig() {
        // Config key is the ad type and the position suffix joined by an underscore.
        String rewardAffpositionName = MsAdType.REWARDVIDEO + "_"
                + EventStrings.REWARD_POSITION_SUFFIX;
        AdConfig affConfig = AdConfigManager.getInstance().findConfig(rewardAffpositionName);
        // The miss is logged and reported only for the first three misses, but mConfig is still
        // overwritten with null so isValidated fails.
        if (shouldRetryConfig(affConfig)) {
            ReportAdEvent(AdsEvent.NT_FOUND);
            LogHelper.cpLogE("视频广告位没有查询到有效配置，请稍后重试");
        }
        mConfig = affConfig;
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    /**
     * 配置缺失时计数，前3次缺失返回true
     */
    private boolean shouldRetryConfig(AdConfig config) {
        // Three calls with a null config move the count 0 to 1 to 2 to 3 and return true; a fourth
        // returns false and the count stays 3. A non-null config returns false and leaves the
        // count alone.
        if (config == null && mConfigMissedCount < 3) {
            mConfigMissedCount++;
            return true;
        }
        return false;
    }

    private boolean hasPendingShow() {
        return false;
    }

    private void onReset() {

    }

    private void updateAdsEvent(AdsEvent viewShowStatus) {
        // Every adapter event passes through here, so the temporary peek state is cleared on each
        // one before the status is recorded and reported.
        resetAdPeekTemp();
        mViewShowStatus = viewShowStatus;
        if (viewShowStatus == AdsEvent.GIVEN_REWORD) {
            isRewardCallback = true;
        }
        ReportAdEvent(viewShowStatus);
    }

    private MsBaseAdListener createAdListener() {
        // Each call builds a new listener, but all of them write to this wrapper's shared fields.
        return new MsBaseAdListener() {
            @Override
            public void onAdOpenFail(String reason) {
                LogHelper.cpLogI("RewardVideo onAdOpenFail: " + mCpPlacement + " reason : " + reason);
                showFailReson = reason;
                updateAdsEvent(AdsEvent.FAILED_SHOW);
                if (mAdShowListener != null) {
                    mAdShowListener.onVideoAdShowFailed(reason);
                }
                LogHelper.cpLogE("RewardVideo onAdOpenFail, message: " + reason);
                // A failure is followed by this listener's own close path, so cleanup, destroy and
                // reload still run. The caller gets onVideoAdShowFailed and then onVideoAdClosed,
                // and the recorded status ends as CLOSE.
                onAdClosed();
            }

            @Override
            public void onAdOpened() {
                LogHelper.cpLogI("RewardVideo onAdOpened: " + mCpPlacement);
                updateAdsEvent(AdsEvent.TO_SHOW);
                if (mAdShowListener != null) {
                    mAdShowListener.onVideoAdDisplayed();
                }
            }

            @Override
            public void onAdClicked() {
                LogHelper.i("RewardVideo onAdClicked " + mCpPlacement);
                updateAdsEvent(AdsEvent.CLICK);
                if (mAdShowListener != null) {
                    mAdShowListener.onVideoAdClicked();
                }
            }

            @Override
            public void onAdRewarded() {
                LogHelper.cpLogI("RewardVideo onAdRewarded: " + mCpPlacement);
                updateAdsEvent(AdsEvent.GIVEN_REWORD);
                if (mAdShowListener != null) {
                    mAdShowListener.onVideoAdReward();
                }
            }

            @Override
            public void onImpression(String impressionData) {
                impressData = impressionData;
                updateAdsEvent(AdsEvent.DID_SHOW);
                // The impression data is kept in impressData before the revenue is logged.
                logAdRevenue(impressionData, MsSDK.getContext());
            }

            @Override
            public void onAdClosed() {
                LogHelper.i("RewardVideo onAdClosed " + mCpPlacement);
                updateAdsEvent(AdsEvent.CLOSE);

                // Showing aff and key are cleared, the ad is destroyed and a reload starts before
                // the caller hears of the close. The listener is then dropped, so later events
                // skip caller callbacks until setVideoAdListener is called again.
                clearAdCache();
                destroy();
                loadAfterClose();

                if (mAdShowListener != null) {
                    mAdShowListener.onVideoAdClosed();
                    mAdShowListener = null;
                }
            }

        };
    }

    /**
     * Returns the milliseconds since playAd and zeroes the start time, so a second call returns 0;
     * a start of 1000 and a current time of 31000 give 30000.
     */
    private long takeVideoDuration() {
        videoTime = 0;
        if (mVideoStartTime > 0) {
            videoTime = System.currentTimeMillis() - mVideoStartTime;
            mVideoStartTime = 0;
        }
        return videoTime;
    }

    @Override
    public boolean isReady() {
        // While an ad is on screen the slot reports not ready, even if another adapter is cached.
        if (mShowingAdapter != null) {
            return false;
        }
        boolean result = false;
        // When offline it returns false without running isValidated, so no config lookup or peek
        // happens.
        if (NetworkUtil.isNetworkConnected(OpenUpBaseSDK.getContext())) {
            result = isValidated() && isCanFill();
        }
        return result;
    }

    private void trackRewardResult(boolean isFromCache, boolean showResult, String message) {
        // Nothing is tracked for cached results or when the retry policy is off.
        if (isFromCache || !RetryPolicy.getInstance().isEnabled()) {
            return;
        }
        try {
            HashMap<String, String> reward = new HashMap<>();
            // "1" marks success and "0" failure. The URL-encoded aff JSON and the request id are
            // added only on success with a peeked adapter.
            reward.put(EventStrings.KEY_SHOW_RESULT, !showResult ? "0" : "1");
            if (showResult) {
                if (mPeekedRewardVideoAdapter != null) {
                    if (mPeekedRewardVideoAdapter.getAffInfo() != null) {
                        String info = mPeekedRewardVideoAdapter.getAffInfo().mAffJson;
                        if (info != null) {
                            reward.put(EventStrings.KEY_AFF_JSON, URLEncoder.encode(info, BaseStrTable.Base_Param_NAME_UTF8));
                        }
                    }
                    reward.put(EventStrings.KEY_REQUEST_ID, mShowReqestId);
                }
            }
            if (!TextUtils.isEmpty(message)) {
                reward.put(BaseStrTable.Base_Map_Param_Key_error_msg, message);
            }
            // Any exception while building or logging the event is swallowed, so tracking cannot
            // break the caller.
            BaseTrackingHelper.build().setKey(EventStrings.EVENT_REWARD_SHOW_RESULT).addParams(reward).log();
        } catch (Throwable e) {
        }
    }

    private void dispatchRewardCallback() {

        // A failed show sends onVideoAdDontReward. Otherwise onVideoAdReward is sent only if a
        // reward was latched; if neither applies, nothing is sent.
        if (mAdShowListener == null) {
            return;
        }
        if (mViewShowStatus == AdsEvent.FAILED_SHOW) {
            mAdShowListener.onVideoAdDontReward("Watch ads has error failed show");
            return;
        }
        if (isRewardCallback) {
            mAdShowListener.onVideoAdReward();
        }
    }

    @Override
    public boolean isRewardCallback() {
        return isRewardCallback;
    }

    private void clearAdCache() {
        AdConfigManager.getInstance().setShowingAff(null);
        AdLoadManager.getInstance().setShowingKey(null);
    }

    @Override
    protected boolean isValidated() {
        // A cached peek is reused while it is valid and no error has been reported. Otherwise it
        // is dropped with its peek stamp before a fresh lookup.
        if (mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isValid()) {
            if (!errorInCallBack()) {
                //未回调错误信息，判断为有效
                return true;
            }
            mAdPeekStamp = 0;
            mPeekedRewardVideoAdapter = null;
        }

        resetConfig();
        if (mConfig == null) {
            return false;
        }
        RequestStrategy strategy = RequestStrategyFactory.getStrategy(mConfig);
        // The strategy is stored even when null; playAd checks mRequest before using it.
        this.mRequest = strategy;
        if (strategy == null) {
            return false;
        }

        // Only the first aff info of the config is asked for an adapter.
        MsAffInfo affinfo = mConfig.getAffInfos().get(0);
        MsBaseAdapter peekRewardVideoAdapter = strategy.obtainAdapter(MsSDK.getContext(),
                affinfo.mAffName, false);
        boolean peekRewardVideoAdapterValid = peekRewardVideoAdapter != null
                && peekRewardVideoAdapter.isReady();
        // The adapter is cached only when it is non-null and ready, and the peek stamp is set only
        // on success.
        if (peekRewardVideoAdapterValid) {
            mPeekedRewardVideoAdapter = peekRewardVideoAdapter;
        } else {
            peekRewardVideoAdapter = null;
        }
        if (peekRewardVideoAdapter != null) {
            LogHelper.i("MsRewardVideoWrapper peek成功，key: " + peekRewardVideoAdapter.getAffInfo().mAffKey);
        } else {
            LogHelper.i("MsRewardVideoWrapper peek失败 ");
        }
        if (peekRewardVideoAdapter != null) {
            mAdPeekStamp = System.currentTimeMillis();
        }
        //数据是否有效
        return peekRewardVideoAdapterValid;

    }

    private void handleAbnormalReturn() {
        //已给奖励或已关闭时不处理
        if (mViewShowStatus == AdsEvent.GIVEN_REWORD || mViewShowStatus == AdsEvent.CLOSE) {
            return;
        }
        BaseHelper.runOnMainThread(new RunWrapper("tryToGiveReward", new Runnable() {
            @Override
            public void run() {
                if (mAdShowListener != null) {
                    mAdShowListener.onVideoAdDontReward("ERROR: Abnormal return to the game!");
                    mAdShowListener.onVideoAdClosed();
                }
                LogHelper.i("MsRewardVideoWrapper onAppStatusChange call onVideoAdClosed()");

            }
        }));
        // Only an adapter that reports itself shown is destroyed and released.
        if (mShowingAdapter != null && mShowingAdapter.isShown()) {
            mShowingAdapter.destroy();
            mShowingAdapter = null;
        }
    }

    @Override
    protected void playAd() {
        // The reward flag, stamps, request id, showing key and start time are all set before show.
        // The new listener is attached first, so the adapter's first callbacks reach this wrapper.
        if (mShowingAdapter != null) {//调用show()方法前判断是否有广告
            if (mShowingAdapter.getAffInfo() != null) {
                LogHelper.i("视频广告展示,key is ：" + mShowingAdapter.getAffInfo().mAffKey);
            }
            isRewardCallback = false;
            mAdPeekStamp = System.currentTimeMillis();
            mShowReqestId = mShowingAdapter.getRequestId();
            AdLoadManager.getInstance().setShowingKey(mShowingAdapter.getAffInfo().getPrimaryKey());
            mVideoStartTime = System.currentTimeMillis();
            AdConfigManager.getInstance().recordShow();
            mShowingAdapter.setMsBaseAdListener(createAdListener());
            mShowingAdapter.show();
            if (mRequest != null) {
                // The strategy is told which adapter went on screen.
                mRequest.onAdapterShown(mShowingAdapter);
            }
        }
    }

    public void setVideoAdListener(VideoAdListener adListener) {
        this.mAdShowListener = adListener;
    }

    public void show(final String placementId) {
        // An empty placement only logs a warning; the listener gets no callback.
        if (TextUtils.isEmpty(placementId)) {
            LogHelper.cpLogW(" invalidated placement");
            return;
        }
        mCpPlacement = placementId;
        // When not ready, or when shows come too close together, the caller gets failed and closed
        // and the listener is dropped.
        if (!isValidated()) {
            if (mAdShowListener != null) {
                mAdShowListener.onVideoAdShowFailed("Ads not ready,try it later");
                mAdShowListener.onVideoAdClosed();
                mAdShowListener = null;
            }
            return;

        }
        if (!judgeShowByIntervalTime()) {
            if (mAdShowListener != null) {
                mAdShowListener.onVideoAdShowFailed("Click to play continuously, ignore clicks");
                mAdShowListener.onVideoAdClosed();
                mAdShowListener = null;
            }
            return;
        }
        markShow();
        // The hand-over and play run on the main thread.
        BaseHelper.runOnMainThread(new RunWrapper("show") {

            @Override
            public void run() {
                showLog();
                try {
                    if (mPeekedRewardVideoAdapter != null) {
                        // The peeked field is nulled in the same step, so one peeked adapter
                        // cannot be shown twice; the caller's placement is recorded on its aff
                        // info.
                        mShowingAdapter = mPeekedRewardVideoAdapter;
                        mPeekedRewardVideoAdapter = null;
                        MsAffInfo affInfo = mShowingAdapter.getAffInfo();
                        if (affInfo != null) {
                            affInfo.mCpApId = mCpPlacement;
                        }
                        playAd();
                    } else {
                        // If the peek was lost before this ran, only a warning is logged and the
                        // caller gets no callback.
                        LogHelper.cpLogW("视频广告没有达到显示条件");
                    }

                } catch (Throwable e) {
                    // A failed hand-over or play ends the show as the network's own failure does.
                    createAdListener().onAdOpenFail(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void loadFailFromWrapper(VideoLoadListener affLoadCallback) {
        // Both load results ignore the argument and go to the callback set in setLoadCallback.
        if (mAdLoadCallback != null) {
            mAdLoadCallback.onLoadFailed();
        }
    }

    @Override
    protected void loadSuccessFromLoadWrapper(VideoLoadListener affLoadCallback) {
        if (mAdLoadCallback != null) {
            mAdLoadCallback.onLoadSuccessed();
        }
    }

    @Override
    public void setLoadCallback(VideoLoadListener loadCallback) {
        this.mAdLoadCallback = loadCallback;
        // When an adapter is already valid, success is reported at once and any pending delayed
        // load is cancelled.
        if (isValidated()) {
            if (mAdLoadCallback != null) {
                mAdLoadCallback.onLoadSuccessed();
            }
            if (mLoadCallCount.get() > 0) {
                mLoadCallCount.set(0);
                BaseHelper.removeOnWorkThread(mLoadWrapper);
            }
            return;
        }
        // Otherwise a load is scheduled on the work thread after 3000 ms, only when none is
        // pending, so repeated calls do not stack loads.
        if (mLoadCallCount.get() == 0) {
            mLoadCallCount.set(1);
            BaseHelper.removeOnWorkThread(mLoadWrapper);
            BaseHelper.runOnWorkThread(mLoadWrapper, 3000);
        }
    }

    // 以下为插件配置时SDK上报下来的视频广告位,将这些广告位置暴露出来提供外部主动上报
    public void reportPluginShow(String positionId) {
        // Each plugin report sends the current placement, the showing aff JSON and the request id
        // set in playAd.
        PluginReport.reportPluginShow(mCpPlacement, getShowingAffinfoJson(), positionId, mShowReqestId);
    }

    public void reportPluginShowDid(String positionId) {
        PluginReport.reportPluginShowDid(mCpPlacement, getShowingAffinfoJson(), positionId, mShowReqestId);
    }

    public void reportRDRewardClick(String positionId) {
        PluginReport.reportRewardClick(mCpPlacement, getShowingAffinfoJson(), positionId, mShowReqestId);
    }

    public void reportRDRewardClose(String positionId) {
        PluginReport.reportRewardClose(mCpPlacement, getShowingAffinfoJson(), positionId, mShowReqestId);
    }

    public void reportRDRewardCancel(String positionId) {
        PluginReport.reportRewardCancel(mCpPlacement, getShowingAffinfoJson(), positionId, mShowReqestId);
    }

    public void reportRDRewardGiven(String positionId) {
        PluginReport.reportRewardGiven(mCpPlacement, getShowingAffinfoJson(), positionId, mShowReqestId);
    }

}
