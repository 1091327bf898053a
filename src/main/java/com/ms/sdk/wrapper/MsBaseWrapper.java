/*
 * Base class for the interstitial and rewarded-video ad wrappers. A worker-thread poller checks
 * the subclass's readiness and hands the load result to the subclass on the main thread. Lifecycle
 * events are reported through a report object chosen by ad type, and each report entity is built
 * from the showing adapter, placement and request id. Impression JSON is parsed into revenue data
 * by mediation name, then sent to the AppsFlyer and Firebase reporters and to the AD_REV event.
 */
package com.ms.sdk.wrapper;

import android.content.Context;
import android.text.TextUtils;

import report.ReportEntity;
import report.InterstitialReportEvent;
import report.RewardVideoReportEvent;
import report.ReportEvent;

import com.ms.sdk.AdImpressionInfo;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.policy.RetryPolicy;
import com.ms.sdk.managerad.strategy.RequestStrategy;
import com.ms.sdk.string.EventStrings;
import adimpression.AdImpressionReporter;
import app.revenue.AdRevenueReporter;
import app.mediation.MediationDetector;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.tool.LogHelper;

import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the load-callback type that subclasses receive in loadSuccessFromLoadWrapper and
 * loadFailFromWrapper. The showing adapter, placement, request id and impression text are shared
 * fields that the report builders read, so they must be set before any event that uses them is
 * reported.
 */
public abstract class MsBaseWrapper<T> {

    protected String mCpPlacement = "";
    protected RequestStrategy<MsBaseAdapter> mRequest;
    /**
     * Counts the polls made by mLoadWrapper and is reset to 0 on success or when polling gives up.
     * It is atomic because the worker thread updates it.
     */
    protected AtomicInteger mLoadCallCount = new AtomicInteger(0);
    protected int mCallFillCount;
    protected T mAdLoadCallback; // 广告请求被填充的callback
    public MsBaseAdapter mShowingAdapter; // 正在请求给cp的adaper类
    protected String mShowReqestId; //   显示中的请求id
    protected long mAdPeekStamp; //    广告最终填充的时间戳
    protected String impressData; //  填充时的打印部分
    protected String showFailReson;//打印的分析
    protected int mDefaultMinFillTime = 5000; //最小填充时间控制
    protected static final int MAX_DEFAULT_ADD_TIME = 45000;//最大填充时间控制
    protected static final int MAX_DEFAULT_MIN_TIME = 5000;//默认封底填充开始计时的时间,至少给予基础填充时长
    private static final int MAX_DELAY_SHOW_TIME = 5000;//最多延迟5秒展示广告
    /**
     * Set only for INTERSTITIAL and REWARDVIDEO; for any other ad type it stays null.
     */
    private ReportEvent iReportEvent;
    protected long mLastFillTime; //最后次填充的时间
    protected static final int MIN_INTERVAL_CLICK_TIME = 1;
    protected long mLastShowClickTime; //上次点击的时间，用于判断频率
    public AdImpressionInfo logAdRevData;

    /**
     * getAdType() runs here, in the superclass constructor, before the subclass's own fields are
     * initialized, so its result must not depend on subclass instance state.
     */
    public MsBaseWrapper() {
        if (getAdType() == MsAdType.INTERSTITIAL) {
            iReportEvent = new InterstitialReportEvent();
        } else if (getAdType() == MsAdType.REWARDVIDEO) {
            iReportEvent = new RewardVideoReportEvent();
        }
    }

    protected abstract void setLoadCallback(T loadCallback);

    protected abstract void playAd();

    public abstract boolean isReady();

    protected abstract boolean isValidated();

    public abstract boolean isRewardCallback();

    public abstract MsAdType getAdType();

    protected abstract void loadSuccessFromLoadWrapper(T adLoadCallback);

    protected abstract void loadFailFromWrapper(T adLoadCallback);

    protected abstract void resetConfig();

    protected boolean isCanFill() {
        return true;
    }

    //判断是否允许点击
    protected boolean judgeShowByIntervalTime() {
        // The window is MIN_INTERVAL_CLICK_TIME * 1000 = 1000 ms. After markShow at time t, a call
        // at t+600 returns false and a call at t+1200 returns true. On a fresh instance the stored
        // time is 0, so the first call passes.
        if (System.currentTimeMillis() - mLastShowClickTime < MIN_INTERVAL_CLICK_TIME * 1000) {
            LogHelper.cpLogW(" 连续点击播放，忽略此次点击");
            return false;
        } else {
            return true;
        }
    }

    //修改点击的时间
    protected void markShow() {
        mLastShowClickTime = System.currentTimeMillis();
    }

    //重置广告填充时间戳
    protected void resetAdPeekTemp() {
        mAdPeekStamp = 0L;
    }

    //断定是否是有效填充
    protected boolean errorInCallBack() {
        // Returns true only when a fill time has been recorded (non-zero) and more than 5000 ms
        // have passed since it. After resetAdPeekTemp it returns false until a new stamp is set.
        return mAdPeekStamp > 0 && System.currentTimeMillis() - mAdPeekStamp > 5000L;
    }

    //校验参数，返回错误描述，无错误时返回空串
    private String validateParams(MsBaseAdapter info, String... str) {
        // Reports the first problem found: a null adapter is checked before any string. Otherwise
        // it reports the index of the first empty string. Example: placement set but request id
        // empty gives "1 param is null ". An empty result means valid.
        if (info == null) {
            return " adapter is null";
        }
        for (int i = 0; i < str.length; i++) {
            if (TextUtils.isEmpty(str[i])) {
                return i + " param is null ";
            }
        }
        return "";
    }

    //依次获取请求过的
    private String getValidAffNamesJoined() {
        // Each name is prefixed with "|||" and the first three characters are then dropped.
        // Example: {"a","b"} builds "|||a|||b" and returns "a|||b"; an empty set returns "".
        // HashSet iteration order is not defined, so the joined order can vary.
        HashSet<String> validAffNames = mRequest.getValidAffNames();
        StringBuilder builder = new StringBuilder();
        for (String str : validAffNames) {
            builder.append("|||");
            builder.append(str);
        }
        if (builder.length() < 3) {
            return "";
        } else {
            return builder.substring(3);
        }
    }


    // 轮询广告是否可用，并回调加载结果
    protected RunWrapper mLoadWrapper = new RunWrapper("mLoadWrapper", new Runnable() {


        @Override
        public void run() {
            if (isValidated()) {
                LogHelper.cpLogI(getAdType() + " onLoadSuccessed");
                mLoadCallCount.set(0);
                // Both outcomes are delivered on the main thread, and the callback is skipped when
                // mAdLoadCallback was never set.
                BaseHelper.runOnMainThread(new RunWrapper("loadSuccessFromLoadWrapper") {
                    @Override
                    public void run() {
                        showLog();
                        if (mAdLoadCallback != null) {
                            loadSuccessFromLoadWrapper(mAdLoadCallback);
                        }
                    }
                });
            } else {
                // getAndAdd returns the old count, so counts 0 through 19 each reschedule the
                // poll. The run that sees 20 reports failure, after 21 checks and about 60 s of
                // delays.
                int callCount = mLoadCallCount.getAndAdd(1);
                if (callCount < 20) {
                    BaseHelper.runOnWorkThread(mLoadWrapper, 3000L);
                } else {
                    LogHelper.cpLogW(getAdType() + "LoadCallback, onLoadFailed");
                    mLoadCallCount.set(0);
                    BaseHelper.runOnMainThread(new RunWrapper("loadfailFromLoadWrapper") {
                        @Override
                        public void run() {
                            showLog();
                            if (mAdLoadCallback != null) {
                                loadFailFromWrapper(mAdLoadCallback);
                            }
                        }
                    });
                }
            }
        }
    });

    //广告打印，这里统一管理
    public void ReportAdEvent(AdsEvent adsEvent) {
        // For TO_SHOW the extra field is the joined affiliate names, for FAILED_SHOW it is
        // showFailReson, and for CLOSE it is "1" or "0" from isRewardCallback(). DID_SHOW, CLICK
        // and GIVEN_REWORD pass an entity carrying impressData, which is null when validation
        // fails. AD_REV passes logAdRevData as filled by logAdRevenue.
        switch (adsEvent) {
            case TO_SHOW:
                iReportEvent.onToShow(createReportEntity(getValidAffNamesJoined()));
                break;
            case FAILED_SHOW:
                iReportEvent.onFailedShow(createReportEntity(showFailReson));
                break;
            case DID_SHOW:
                iReportEvent.onDidShow(createReportEntityWithImpressData(impressData));
                break;
            // Uses only the placement and a type-specific not-found string, so it does not need a
            // showing adapter.
            case NT_FOUND: // 需要调用到此接口的是rv和插屏
                if (getAdType() == MsAdType.REWARDVIDEO) {
                    iReportEvent.onNotFound(EventStrings.REWARD_VIDEO_NOT_FOUND, mCpPlacement);
                } else if (getAdType() == MsAdType.INTERSTITIAL) {
                    iReportEvent.onNotFound(EventStrings.INTERSTITIAL_NOT_FOUND, mCpPlacement);
                }
                break;
            case CLICK:
                iReportEvent.onClick(createReportEntityWithImpressData(impressData));
                break;
            case CLOSE:
                iReportEvent.onClose(createReportEntity(isRewardCallback() ? "1" : "0"));
                break;
            case GIVEN_REWORD:
                iReportEvent.onGivenReward(createReportEntityWithImpressData(impressData));
                break;
            case AD_REV:
                iReportEvent.onAdRevenue(logAdRevData);
            default:
                break;

        }
    }

    public ReportEntity createReportEntity() {
        // Does no null checks, so mShowingAdapter must be non-null when this is called.
        return new ReportEntity(mShowingAdapter.getAffInfo(), mCpPlacement, mShowReqestId);
    }

    public ReportEntity createReportEntityWithImpressData(String impressData) {
        // Returns null, after logging the reason, when there is no showing adapter or when the
        // placement or request id is empty.
        String re = validateParams(mShowingAdapter, mCpPlacement, mShowReqestId);
        if (!TextUtils.isEmpty(re)) {
            LogHelper.cpLogE("createReportEntityWithImpressData has error :" + re);
            return null;
        }
        ReportEntity entity = new ReportEntity(mShowingAdapter.getAffInfo(), mCpPlacement, mShowReqestId);
        entity.setImpressData(impressData);
        return entity;
    }


    // 特殊参数的生成
    public ReportEntity createReportEntity(String extra) {
        // A null extra becomes "". The method returns null when there is no showing adapter or the
        // adapter has no affiliate info.
        if (TextUtils.isEmpty(extra)) {
            extra = "";
        }
        if (mShowingAdapter != null && mShowingAdapter.getAffInfo() != null) {
            return new ReportEntity(mShowingAdapter.getAffInfo(), mCpPlacement, mShowReqestId, extra);
        }
        return null;
    }


    public enum AdsEvent {
        TO_SHOW,
        DID_SHOW,
        GIVEN_REWORD,

        // 失败展示
        FAILED_SHOW,
        //没有广告
        NT_FOUND,   // rv 、插屏
        // 播放过程中开始点击
        CLICK,
        // 关闭事件中会带上此次广告是否有奖励："1" 有奖励，"0" 没有奖励
        CLOSE,

        //上传收益
        AD_REV;
    }

    /**
     * Returns the showing adapter's affiliate JSON, or "" when there is no adapter or no affiliate
     * info.
     */
    protected String getShowingAffinfoJson() {
        if (mShowingAdapter != null && mShowingAdapter.getAffInfo() != null) {
            return mShowingAdapter.getAffInfo().mAffJson;
        } else {
            return "";
        }
    }

    // 销毁
    protected void destroy() {
        // Exceptions from the adapter's destroy are swallowed so the reference is still cleared.
        if (mShowingAdapter != null) {
            try {
                mShowingAdapter.destroy();
            } catch (Throwable e) {
                // ignore
            }
            mShowingAdapter = null;
        }
    }

    // 关闭后重新加载广告
    protected final void loadAfterClose() {
        // Re-requests ads on the worker thread after 1000 ms. It is skipped without logging when
        // there is no request strategy or the SDK context is null.
        if (mRequest != null) {
            Context context = MsSDK.getContext();
            if (context != null) {
                BaseHelper.runOnWorkThread(new RunWrapper("loadAfterClose") {
                    @Override
                    public void run() {
                        showLog();
                        mRequest.requestAds(context);
                    }
                }, 1000L);
            }
        }
    }

    // 生成uuid
    private String generateUuid() {
        // Gives each revenue record a fresh random request id.
        return UUID.randomUUID().toString();
    }

    /**
     * Sends the impression to Firebase only when the reporter says Firebase is available;
     * otherwise it only logs.
     */
    private void reportAdRevenueToFirebase(Context context, AdImpressionInfo adImpressionInfo) {


        AdImpressionReporter adImpressionReporter = new AdImpressionReporter();

        if (adImpressionReporter.isFirebaseAvailable()) {

            adImpressionReporter.reportAdImpression(context, adImpressionInfo);
        } else {
            LogHelper.cpLogE("is not Firebase");

        }


    }


    //处理logAdrev逻辑
    public void logAdRevenue(String impressionData, Context context) {
        // Creates a new AdImpressionInfo on every call, replacing the previous logAdRevData.
        AdRevenueReporter adRevenueReporter = new AdRevenueReporter();
        logAdRevData = new AdImpressionInfo();

        Boolean isAf = adRevenueReporter.isAvailable();

        LogHelper.cpLogI("===> isAF" + isAf);


        // appsflyer 只初始化一次
        if (isAf) {
            // The RetryPolicy singleton's count acts as a once-flag. The first call that sees 0
            // initializes the reporter and sets the count to 1, so later calls skip
            // initialization.
            if (RetryPolicy.getInstance().getCount() == 0) {
                adRevenueReporter.initialize(context);
                RetryPolicy.getInstance().setCount(1);
            }

        } else {
            LogHelper.cpLogE("is not appsflyer");
        }


        try {
            // Each field is read only when present. A body that is not JSON jumps to the catch, and
            // the logging, the AppsFlyer report and the AD_REV event below are then skipped.
            JSONObject impressionJson = new JSONObject(impressionData);

            // The mediation name decides which JSON keys are read. The "max" and "ironsource"
            // branches also report to Firebase, but the "admob" branch does not. For any other
            // name only mediation and request id are set.
            String mediation = MediationDetector.getMediationName();

            logAdRevData.setMediation(mediation);

            logAdRevData.setRequestId(generateUuid());

            if (mediation.equals("admob")) {

                // admob
                logAdRevData.setAdFormat(getAdType().toString());

                // Revenue

                if (impressionJson.has("revenue")) {

                    // AdMob revenue is divided by 1e6, so a value of 1500 is stored as 0.0015.
                    logAdRevData.setRevenue(Double.parseDouble(impressionJson.get("revenue").toString()) / 1e6);
                }

                // AdUnitId
                if (impressionJson.has("UnitId")) {
                    logAdRevData.setAdUnitId(impressionJson.get("UnitId").toString());
                }

                // NetworkName
                if (impressionJson.has("AdSourceName")) {
                    logAdRevData.setNetworkName(impressionJson.get("AdSourceName").toString());
                }


            } else if (mediation.equals("max")) {

                // admax


                // Revenue
                if (impressionJson.has("Revenue")) {
                    // MAX revenue is stored as given, with no scaling.
                    logAdRevData.setRevenue(Double.parseDouble(impressionJson.get("Revenue").toString()));
                }

                // AdUnitId
                if (impressionJson.has("AdUnitId")) {
                    logAdRevData.setAdUnitId(impressionJson.get("AdUnitId").toString());
                }

                // NetworkName
                if (impressionJson.has("NetworkName")) {
                    logAdRevData.setNetworkName(impressionJson.get("NetworkName").toString());
                }

                // Country
                if (impressionJson.has("Country")) {
                    logAdRevData.setCountry(impressionJson.get("Country").toString());
                }

                // Placement
                if (impressionJson.has("NetworkPlacement")) {
                    logAdRevData.setPlacement(impressionJson.get("NetworkPlacement").toString());
                }

                // AdFormat
                if (impressionJson.has("AdFromat")) {
                    logAdRevData.setAdFormat(impressionJson.get("AdFromat").toString());
                }

                reportAdRevenueToFirebase(context, logAdRevData);

            } else if (mediation.equals("ironsource")) {

                // ironsource

                // Revenue

                if (impressionJson.has("Revenue")) {
                    logAdRevData.setRevenue(Double.parseDouble(impressionJson.get("Revenue").toString()));
                }


                // AdUnitId
                if (impressionJson.has("AuctionId")) {
                    // For ironsource the ad unit id is taken from AuctionId, and the ad format
                    // further down is taken from AdUnit.
                    logAdRevData.setAdUnitId(impressionJson.get("AuctionId").toString());
                }

                // NetworkName
                if (impressionJson.has("AdNetwork")) {
                    logAdRevData.setNetworkName(impressionJson.get("AdNetwork").toString());
                }

                // Country
                if (impressionJson.has("Country")) {
                    logAdRevData.setCountry(impressionJson.get("Country").toString());
                }

                // AdFormat
                if (impressionJson.has("AdUnit")) {
                    logAdRevData.setAdFormat(impressionJson.get("AdUnit").toString());
                }

                // InstanceName
                if (impressionJson.has("InstanceName")) {
                    logAdRevData.setInstanceName(impressionJson.get("InstanceName").toString());
                }

                reportAdRevenueToFirebase(context, logAdRevData);

            }

            // 收益数据日志
            LogHelper.cpLogE(logAdRevData.getRevenue() + "");
            // Every field is logged at error level, and fields the branch did not set print
            // whatever AdImpressionInfo defaults to.
            LogHelper.cpLogE(logAdRevData.getCountry());
            LogHelper.cpLogE(logAdRevData.getNetworkName());
            LogHelper.cpLogE(logAdRevData.getAdFormat());
            LogHelper.cpLogE(logAdRevData.getMediation());
            LogHelper.cpLogE(logAdRevData.getPlacement());
            LogHelper.cpLogE(logAdRevData.getRequestId());
            LogHelper.cpLogE(logAdRevData.getInstanceName());
            LogHelper.cpLogE(logAdRevData.getPrecision());

            // af上报
            if (isAf) {
                // Reports to AppsFlyer only if it was available at the start of this call.
                adRevenueReporter.reportAdRevenue(logAdRevData);
            } else {
                LogHelper.cpLogE("is not appsflyer");
            }


            // The AD_REV event is fired last, so it receives logAdRevData after all parsed fields
            // are set.
            ReportAdEvent(AdsEvent.AD_REV);


        } catch (JSONException e) {
            // JSON errors are only printed and nothing is rethrown, so logAdRevData keeps whatever
            // fields were set before the failure.
            e.printStackTrace();
        }


    }
}
