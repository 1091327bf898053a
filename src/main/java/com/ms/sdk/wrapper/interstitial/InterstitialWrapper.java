/*
 * Loads and shows interstitial ads for one placement through an adapter that a request strategy
 * picks from the interstitial config. Validation reuses a current adapter if it is valid and
 * errorInCallBack is false. Otherwise it reloads the config, builds a strategy and keeps the
 * adapter for the first affiliate entry only if that adapter is ready. show() applies an interval
 * check and a 2.5 s re-show guard, then revalidates on the main thread and calls playAd, which
 * attaches the listener from createAdListener before showing. That listener relays adapter events
 * to the app's InterstitialAdListener, reports them, and on close destroys and reloads before
 * notifying and dropping the app listener.
 */
package com.ms.sdk.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.policy.RetryPolicy;
import com.ms.sdk.managerad.config.InterstitialConfig;
import com.ms.sdk.managerad.config.AdConfigManager;
import com.ms.sdk.managerad.load.AdLoadManager;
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

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

public class InterstitialWrapper extends MsBaseWrapper<InterstitialLoadListener> {

    /**
     * Refreshed by resetConfig on each validation that does not reuse the adapter; null means
     * there is no interstitial config, and validation then returns false.
     */
    private InterstitialConfig mConfig;
    /**
     * Cleared once onClosed has been delivered, so a listener must be set again before the next
     * show for its events to arrive.
     */
    private InterstitialAdListener mMsInterstitialAdListener;

    /**
     * Set by playAd and cleared by reportShowFailed, so FAILED_SHOW is reported at most once per
     * playAd and not at all without one.
     */
    private boolean mLogShowOk;
    /**
     * Time of the last playAd; show() ignores calls made within 2500 ms of it.
     */
    private long mLastShowingILTime;
    /**
     * Held weakly so the wrapper does not keep the Activity alive; get() can return null once it
     * is collected, and that null is passed on to obtainAdapter and logAdRevenue.
     */
    private WeakReference<Context> mContext;

    public InterstitialWrapper(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        this.mContext = new WeakReference<>(activity);
        mCpPlacement = placement;
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public boolean isReady() {
        // An ad still on screen or no network gives false without validating; otherwise validation
        // runs and may replace mShowingAdapter as a side effect.
        if (mShowingAdapter != null && mShowingAdapter.isShown()) {
            return false;
        }
        if (!NetworkUtil.isNetworkConnected(OpenUpBaseSDK.getContext())) {
            return false;
        }
        return isValidated() && isCanFill();
    }

    @Override
    protected boolean isValidated() {
        try {
            // Reuse path: a valid adapter is kept unless errorInCallBack is true. In that case the
            // adapter and peek stamp are dropped and a fresh adapter is obtained below.
            if (mShowingAdapter != null && mShowingAdapter.isValid()) {
                if (!errorInCallBack()) {
                    return true;
                }
                mAdPeekStamp = 0;
                mShowingAdapter = null;
            }

            resetConfig();
            if (mConfig == null) {
                return false;
            }
            mRequest = RequestStrategyFactory.getStrategy(mConfig);
            if (mRequest == null) {
                return false;
            }

            // Only the first affiliate entry is used. An empty or null list throws, and the catch
            // below turns that into false.
            mShowingAdapter = mRequest.obtainAdapter(mContext.get(),
                    mConfig.getAffInfos().get(0).mAffName, true);

            // Only a ready adapter is kept, so a true result always leaves mShowingAdapter
            // non-null with its request id and peek time recorded.
            boolean result = mShowingAdapter != null && mShowingAdapter.isReady();
            if (!result) {
                mShowingAdapter = null;
            }
            if (mShowingAdapter != null) {
                mShowReqestId = mShowingAdapter.getRequestId();
                mAdPeekStamp = System.currentTimeMillis();
            }
            LogHelper.i("Inter ads :" + mCpPlacement + " isReady return " + result);
            return result;
        } catch (Throwable throwable) {
            // Any throwable from config, strategy or adapter calls makes validation report false
            // instead of propagating.
            LogHelper.i("Inter ads "+mCpPlacement + " isReady return false, exception happened :" + throwable.getMessage());
            return false;
        }
    }

    @Override
    protected void playAd() {
        // The caller must have a non-null mShowingAdapter. The listener is attached before show()
        // so events raised during show are not missed.
        AdLoadManager.getInstance().setShowingKey(mShowingAdapter.getAffInfo().getPrimaryKey());
        AdConfigManager.getInstance().recordShow();
        mLogShowOk = true;
        mLastShowingILTime = System.currentTimeMillis();
        mShowingAdapter.setMsBaseAdListener(createAdListener());
        mShowingAdapter.show();
        if (mRequest != null) {
            mRequest.onAdapterShown(mShowingAdapter);
        }
    }

    @Override
    protected void resetConfig() {
        // The config key is the ad type's string form and CONFIG_SUFFIX joined by an underscore.
        String key = MsAdType.INTERSTITIAL + "_" + EventStrings.CONFIG_SUFFIX;
        mConfig = AdConfigManager.getInstance().getConfig(key);
    }

    @Override
    protected void setLoadCallback(InterstitialLoadListener listener) {
        mAdLoadCallback = listener;
        // On success it answers at once and, if a retry was pending (count > 0), resets the count
        // and cancels it. On failure it schedules mLoadWrapper in 3000 ms only when none is
        // pending, removing any earlier posting first. A second failing call while the count is 1
        // schedules nothing.
        if (isValidated()) {
            if (mAdLoadCallback != null) {
                mAdLoadCallback.onLoadSuccessed(mCpPlacement);
            }
            if (mLoadCallCount.get() > 0) {
                mLoadCallCount.set(0);
                BaseHelper.removeOnWorkThread(mLoadWrapper);
            }
        } else {
            if (mLoadCallCount.get() == 0) {
                mLoadCallCount.set(1);
                BaseHelper.removeOnWorkThread(mLoadWrapper);
                BaseHelper.runOnWorkThread(mLoadWrapper, 3000L);
            }
        }
    }

    @Override
    protected void loadSuccessFromLoadWrapper(InterstitialLoadListener listener) {
        // The listener argument is ignored; the callback stored by setLoadCallback is used.
        if (mAdLoadCallback != null) {
            mAdLoadCallback.onLoadSuccessed(mCpPlacement);
        }
    }

    @Override
    protected void loadFailFromWrapper(InterstitialLoadListener listener) {
        if (mAdLoadCallback != null) {
            mAdLoadCallback.onLoadFailed(mCpPlacement);
        }
    }

    @Override
    public boolean isRewardCallback() {
        // Interstitials give no reward; onAdRewarded only clears the peek stamp.
        return false;
    }

    private MsBaseAdListener createAdListener() {
        return new MsBaseAdListener() {

            @Override
            public void onAdClosed() {
                // Runs on the adapter's calling thread, unlike the click, open and fail relays.
                // Cleanup, the CLOSE report, destroy and reload all happen before the app hears
                // onClosed and its listener is dropped.
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdClosed: " + mCpPlacement);
                AdLoadManager.getInstance().setShowingKey(null);
                ReportAdEvent(AdsEvent.CLOSE);
                destroy();
                loadAfterClose();
                if (mMsInterstitialAdListener != null) {
                    mMsInterstitialAdListener.onClosed();
                    mMsInterstitialAdListener = null;
                }
            }

            @Override
            public void onAdClicked() {
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdClicked: " + mCpPlacement);
                // Posted to the main thread; the listener is read when the runnable runs, so one
                // cleared before then receives nothing.
                BaseHelper.runOnMainThread(new RunWrapper("onAdClicked", new Runnable() {
                    @Override
                    public void run() {
                        if (mMsInterstitialAdListener != null) {
                            mMsInterstitialAdListener.onClicked();
                        }
                    }
                }));
                ReportAdEvent(AdsEvent.CLICK);
            }

            @Override
            public void onAdOpened() {
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdOpened: " + mCpPlacement);
                BaseHelper.runOnMainThread(new RunWrapper("onAdOpened", new Runnable() {
                    @Override
                    public void run() {
                        if (mMsInterstitialAdListener != null) {
                            mMsInterstitialAdListener.onDisplayed();
                        }
                    }
                }));
                ReportAdEvent(AdsEvent.TO_SHOW);
            }

            @Override
            public void onAdRewarded() {
                resetAdPeekTemp();
            }

            @Override
            public void onAdOpenFail(final String message) {
                LogHelper.cpLogI("MsInterstitial onAdOpenFail: " + mCpPlacement + ", message: " + message);
                // The reason is stored before reporting; reportShowFailed sends it only if a
                // playAd preceded this failure.
                showFailReson = message;
                reportShowFailed();
                BaseHelper.runOnMainThread(new RunWrapper("onAdOpenFail", new Runnable() {
                    @Override
                    public void run() {
                        if (mMsInterstitialAdListener != null) {
                            mMsInterstitialAdListener.onShowFailed(message);
                        }
                        // Goes through onAdClosed() after the failure, on the same thread, so the
                        // same cleanup and reload run as after a normal close.
                        onAdClosed();
                    }
                }));
            }

            @Override
            public void onImpression(String impressionData) {
                // Impression data is stored before the DID_SHOW report and then passed to revenue
                // logging with the possibly null context.
                impressData = impressionData;
                ReportAdEvent(AdsEvent.DID_SHOW);
                logAdRevenue(impressionData, mContext.get());
            }
        };
    }

    public void show() {
        // A failed interval check ends the show with onShowFailed, onClosed and the listener
        // cleared.
        if (!judgeShowByIntervalTime()) {
            if (mMsInterstitialAdListener != null) {
                mMsInterstitialAdListener.onShowFailed("Click to play continuously, ignore clicks");
                mMsInterstitialAdListener.onClosed();
                mMsInterstitialAdListener = null;
            }
            return;
        }
        // markShow runs before the on-screen/2500 ms guard, so a call the guard ignores is still
        // marked. Example: playAd at t=10000 and show at t=11000 gives 1000 < 2500, so the call
        // only logs, and no listener callback fires.
        markShow();
        if ((mShowingAdapter != null && mShowingAdapter.isShown()) ||
                System.currentTimeMillis() - mLastShowingILTime < 2500L) {
            LogHelper.cpLogE("IL Ad is showing now, please wait a moment.");
            return;
        }
        showWhenReady();
    }

    private void showWhenReady() {
        // Validation is repeated on the main thread because the adapter may have changed or
        // expired since show() was called.
        BaseHelper.runOnMainThread(new RunWrapper("interadsWrapper showAfterCheck") {
            @Override
            public void run() {
                showLog();
                if (!isValidated()) {
                    LogHelper.i(" interads not ready");
                    if (mMsInterstitialAdListener != null) {
                        mMsInterstitialAdListener.onShowFailed("Ads not ready");
                        mMsInterstitialAdListener.onClosed();
                        mMsInterstitialAdListener = null;
                    }
                    return;
                }
                try {
                    if (mShowingAdapter != null){
                        // The placement is copied into the affiliate info before playAd starts the
                        // show.
                        mShowingAdapter.getAffInfo().mCpApId = mCpPlacement;
                        playAd();
                    } else {
                        LogHelper.w("inter ads " + mCpPlacement + "没有达到显示条件");
                    }
                } catch (Throwable throwable) {
                    // Exceptions while starting the show end this show like a failure: adapter
                    // dropped, fail, close, listener cleared.
                    destroy();
                    if (mMsInterstitialAdListener != null) {
                        mMsInterstitialAdListener.onShowFailed(throwable.getMessage());
                        mMsInterstitialAdListener.onClosed();
                        mMsInterstitialAdListener = null;
                    }
                }
            }
        });
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mMsInterstitialAdListener = listener;
    }

    private void reportShowFailed() {
        // Returns without reporting unless a playAd has happened since the last report.
        if (!mLogShowOk) {
            return;
        }
        mLogShowOk = false;
        ReportAdEvent(AdsEvent.FAILED_SHOW);
    }

    private void logAdEvent(boolean matchForce, boolean isShowSuccess, String failReason){
        // Logs only when matchForce is false and the retry policy is enabled. Params are the
        // placement and show_success "1"/"0"; a success adds the URL-encoded affiliate JSON and
        // request id when an adapter exists; a non-empty failReason adds the error message. Any
        // throwable while building or logging is swallowed.
        if (!matchForce && RetryPolicy.getInstance().isEnabled()) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put(EventStrings.PARAM_PLACEMENT, mCpPlacement);
                params.put(EventStrings.PARAM_SHOW_SUCCESS, isShowSuccess ? "1" : "0");
                if (isShowSuccess) {
                    if (mShowingAdapter != null) {
                        if (mShowingAdapter.getAffInfo() != null && mShowingAdapter.getAffInfo().mAffJson != null) {
                            params.put(EventStrings.PARAM_AFF_JSON, URLEncoder.encode(mShowingAdapter.getAffInfo().mAffJson, BaseStrTable.Base_Param_NAME_UTF8));
                        }
                        params.put(EventStrings.PARAM_REQUEST_ID, mShowReqestId);
                    }
                }
                if (!TextUtils.isEmpty(failReason)) {
                    params.put(BaseStrTable.Base_Map_Param_Key_error_msg, failReason);
                }
                BaseTrackingHelper.build().setKey(EventStrings.EVENT_SHOW_RESULT).addParams(params).log();
            } catch (Throwable ignore) {
            }
        }
    }
}
