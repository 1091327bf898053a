/*
 * Loads banner ads for one placement from the ordered network list in its placement config and
 * shows the best one inside the container returned by getBannerView. Construction reads the config
 * and schedules loadBannerList on the work thread. Each adapter loads on the main thread with a
 * BannerLoadCallback that either calls retryLoad or posts showAdView through LoadedRunner. List
 * position is priority: showAdView only swaps in a lower index than the one on screen, and
 * makeVisible reveals it three seconds later. Offline loads wait for onNetworkChanged; destroy
 * removes the pending list load and tears the view down.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.config.AdConfigManager;
import com.ms.sdk.managerad.config.PlacementConfig;
import com.ms.sdk.managerad.policy.RetryPolicy;
import com.ms.sdk.string.EventStrings;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.string.BaseStrTable;
import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.base.utils.BaseTrackingHelper;
import com.peldetro.common.tool.LogHelper;
import com.peldetro.network.NetworkUtil;

import factory.MsBannerFactory;
import app.mediation.AppUtils;
import app.network.NetworkChangeListener;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Banner广告
 *
 */
abstract class MsBannerAd implements NetworkChangeListener {

    /**
     * Non-activity contexts are swapped for the SDK's context before being stored; only a weak
     * reference is kept, so the banner does not keep the context alive.
     */
    protected MsBannerAd(Context context, String placement) {

        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context ctx = context;
        if (!(context instanceof Activity)) {
            ctx = MsSDK.getContext();
        }

        this.mContext = new WeakReference<Context>(ctx);
        this.mPlacement = placement;

        initBanner();
    }

    protected MsBannerAd(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        this.mContext = new WeakReference<Context>(activity);
        this.mPlacement = placement;

        initBanner();
    }

    protected abstract MsAdType getAdType();

    final void showAdView(int index, BannerAdapter adapter, String adImpressData) {
        try {
            // A load that arrives after destroy, or before any container exists, is dropped.
            if (mParentView == null || isDestroied) {
                return;
            }

            // 此处比对一下广告替换的优先级，只允许优先级更高的广告被显示
            if (index >= mIndex) {
                return;
            }

            mParentView.removeAllViews();

            // 先释放正在展示的广告
            if (mBannerAdapter != null) {
                mBannerAdapter.destroy();
            }

            // 再更新新数据
            mIndex = index;
            mBannerAdapter = adapter;
            impressData = adImpressData;

            // The ad view is 50 dp high, wraps its own width and is centred horizontally; the
            // container's visibility is only changed by makeVisible three seconds later.
            int height = AppUtils.dpToPx(mContext.get(), 50);
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mParentView.addView(adapter.getAdView(), bannerParams);

            // 3s后将banner设为可见
            BaseHelper.runOnMainThread(new RunWrapper("addAdView") {
                @Override
                public void run() {
                    showLog();
                    makeVisible();
                }
            }, 3000L);
        } catch (Throwable e) {
        }
    }

    /**
     * Index of the ad on screen, where lower means higher priority. Starting at 99 lets the first
     * load with a smaller index show; e.g. with index 2 on screen, a load at index 0 replaces it
     * while one at index 3 is ignored.
     */
    private int mIndex = 99;

    private WeakReference<Context> mContext;

    String mPlacement;

    private PlacementConfig mConfig;

    private MsBannerAdListener mMsBannerAdListener;

    private RelativeLayout mParentView;

    private BannerAdapter mBannerAdapter;

    private void initBanner() {
        try {
            // The config key joins the ad type's string form and the placement with an underscore;
            // with no config nothing loads and no container is created here.
            mConfig = AdConfigManager.getInstance().getPlacementConfig(getAdType() + "_" + mPlacement);
            if (mConfig == null) {
                LogHelper.i("没有配置banner广告 ");
                return;
            }

            if (mParentView == null) {
                mParentView = new RelativeLayout(mContext.get());
            }

            // The first list load is delayed 2000 ms on the work thread and skipped if that task
            // is already running.
            if (!mRunnable.isRunnig()) {
                BaseHelper.runOnWorkThread(mRunnable, 2000L);
            }

        } catch (Throwable e) {
            LogHelper.cpLogE("横幅广告位" + mPlacement + "初始化发生错误，请稍后重试" + e.getMessage());
        }
    }

    /**
     * Retry count per list index, raised by retryLoad, reset to 0 by BannerLoadCallback.onLoaded
     * and cleared on destroy.
     */
    SparseIntArray mRetryMap = new SparseIntArray(5);

    /**
     * Gives up once the index's count reaches the policy maximum. Otherwise it waits the policy
     * delay for the current count plus the extra delay.
     */
    final void retryLoad(final int index, final BannerAdapter adapter, long extraDelay) {

        final int maxRetryCount = RetryPolicy.getInstance().getMaxRetryCount();
        int cnt = 0;
        if (mRetryMap.indexOfKey(index) >= 0) {
            cnt = mRetryMap.get(index);
        }
        if (cnt >= maxRetryCount) {
            return;
        }

        // Example: with a maximum of 3, counts 0, 1 and 2 schedule retries using the policy delays
        // for those counts and store 1, 2 and 3; the next failure finds 3 and stops until a
        // success resets it.
        long delayTime = RetryPolicy.getInstance().getRetryDelay(cnt);

        mRetryMap.put(index, ++cnt);
        BaseHelper.runOnWorkThread(new RunWrapper("retryLoad banner") {
            @Override
            public void run() {
                showLog();
                // The retry goes through loadAdapter, which does nothing if the adapter has since
                // become valid or started loading again.
                loadAdapter(index, adapter);
            }
        }, delayTime + extraDelay);
    }

    /**
     * Banner广告事件
     *
     */
    enum BannerActionEnum {
        SHOW,
        SHOWOK,
        CLICK,
    }

    /**
     * The impression data of the ad on screen, sent with SHOWOK and CLICK events.
     */
    String impressData = "";

    /**
     * Placement is sent under both placement keys, and the network's JSON is URL-encoded as UTF-8
     * when present; SHOWOK and CLICK also carry the encoded impression data. Any failure,
     * including in encoding, drops the event silently.
     */
    private void trackAction(BannerActionEnum action) {
        try {

            HashMap<String, String> map = new HashMap<>();
            if (mBannerAdapter != null && mBannerAdapter.getAffInfo() != null && mBannerAdapter.getAffInfo().mAffJson != null) {
                map.put(EventStrings.KEY_AFF_JSON, URLEncoder.encode(mBannerAdapter.getAffInfo().mAffJson, BaseStrTable.Base_Param_NAME_UTF8));
            }
            map.put(EventStrings.KEY_PLACEMENT, mPlacement);
            map.put(EventStrings.KEY_PLACEMENT_NAME, mPlacement);
            switch (action) {
                case SHOW:
                    BaseTrackingHelper.build().setKey(EventStrings.EVENT_BANNER_SHOW).addParams(map).log();
                    break;
                case SHOWOK:
                    map.put("__s_aff_info", URLEncoder.encode(impressData, BaseStrTable.Base_Param_NAME_UTF8));
                    BaseTrackingHelper.build().setKey(EventStrings.EVENT_BANNER_SHOW_OK).addParams(map).log();
                    break;
                case CLICK:
                    map.put("__s_aff_info", URLEncoder.encode(impressData, BaseStrTable.Base_Param_NAME_UTF8));
                    BaseTrackingHelper.build().setKey(EventStrings.EVENT_BANNER_CLICK).addParams(map).log();
                    break;
                default:
                    break;
            }

        } catch (Throwable e) {
        }
    }

    /**
     * One shared task, so onNetworkChanged and destroy can find and remove the pending list load.
     */
    private RunWrapper mRunnable = new RunWrapper("loadBannerList") {
        @Override
        public void run() {
            showLog();
            try {
                loadBannerList();
            } catch (Throwable e) {
            }
        }
    };

    private void loadBannerList() {
        //noNetworkProcess
        if (!NetworkUtil.isNetworkConnected(MsSDK.getContext())) {
            // Offline: the load is parked and the banner registers itself once as a network
            // listener; onNetworkChanged schedules the load again on reconnection.
            isWaitNetworkAvailable = true;
            if (!isAddNetworkListener) {
                isAddNetworkListener = true;
                AdConfigManager.getInstance().addNetworkListener(MsBannerAd.this);
            }
            return;
        }

        ArrayList<MsAffInfo> infoList = mConfig.getAffInfoList();
        // The loop index is the network's priority and retry key; skipping a null adapter still
        // uses up its index, so indices stay equal to config list positions.
        for (int i = 0; i < infoList.size(); ++i) {

            MsAffInfo affInfo = infoList.get(i);

            final BannerAdapter adapter = MsBannerFactory.create(affInfo.mAffName);
            if (adapter == null) {
                LogHelper.e("MsBannerFactory return null with: " + affInfo.mAffName, null);
                continue;
            }
            adapter.setAffInfo(affInfo);
            adapter.setBannerType(getAdType());
            // Clicks reach the app listener on the main thread and are tracked with the current
            // impression data, which belongs to the ad showAdView last displayed.
            adapter.setBannerListener(new MsBannerListener() {
                @Override
                public void onClicked() {
                    LogHelper.i("MsBannerAd: " + mPlacement + " onClicked " + adapter.getAffInfo().mAffName);

                    BaseHelper.runOnMainThread(new RunWrapper("banner onClicked") {
                        @Override
                        public void run() {
                            showLog();
                            if (mMsBannerAdListener != null) {
                                mMsBannerAdListener.onClicked();
                            }
                        }
                    });
                    trackAction(BannerActionEnum.CLICK);
                }
            });

            loadAdapter(i, adapter);
        }
    }

    private void loadAdapter(final int index, final BannerAdapter adapter) {
        // 已有广告或正在加载时不再加载
        if (adapter.isValid() || adapter.isLoading()) {
            return;
        }

        // A new callback for each load ties the result to this adapter and index.
        final MsBannerLoadCallback callback = new BannerLoadCallback(this, adapter, index);

        BaseHelper.runOnMainThread(new RunWrapper("loadBanner") {
            @Override
            public void run() {
                try {
                    // If load throws, the adapter is marked as failed and the error takes the
                    // normal retry path through onError.
                    adapter.load(callback);
                } catch (Throwable e) {
                    adapter.errorLoading();
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Set while a list load is waiting for connectivity.
     */
    private boolean isWaitNetworkAvailable;

    /**
     * Keeps the banner from registering as a network listener more than once.
     */
    private boolean isAddNetworkListener;

    @Override
    public void onNetworkChanged(boolean isNetworkConnected, boolean showNoNetWorkUI) {
        // On reconnection, a parked load, or any change with showNoNetWorkUI set, reschedules the
        // list load after 300 ms, first removing a pending copy so only one is queued; the
        // listener is unregistered on every connected event.
        if (isNetworkConnected) {
            if (isWaitNetworkAvailable) {
                isWaitNetworkAvailable = false;
                if (!mRunnable.isRunnig()) {
                    BaseHelper.removeOnWorkThread(mRunnable);
                    BaseHelper.runOnWorkThread(mRunnable, 300L);
                }
            } else if (showNoNetWorkUI) {
                if (!mRunnable.isRunnig()) {
                    BaseHelper.removeOnWorkThread(mRunnable);
                    BaseHelper.runOnWorkThread(mRunnable, 300L);
                }
            }

            isAddNetworkListener = false;
            AdConfigManager.getInstance().removeNetworkListener(this);
        }
    }

    /**
     * Asks the adapter on screen to reload; does nothing before the first display or after
     * destroy.
     */
    public void reloead() {
        if (mBannerAdapter == null || isDestroied) {
            return;
        }

        mBannerAdapter.reload();
    }

    private boolean isDestroied;

    /**
     * The hidden and destroyed flags are set first, so a pending showAdView returns and
     * makeVisible leaves the view hidden. View teardown runs on the main thread. The pending list
     * load is removed, retry counts are cleared and a waiting network listener is unregistered.
     */
    public void destroy() {
        setHiden(true);
        isDestroied = true;
        BaseHelper.runOnMainThread(new RunWrapper("banner destroy") {
            @Override
            public void run() {
                showLog();
                if (mBannerAdapter != null) {
                    mBannerAdapter.destroy();
                    mBannerAdapter = null;
                }
                if (mParentView != null) {
                    mParentView.clearAnimation();
                    mParentView.setVisibility(View.GONE);
                    mParentView.removeAllViews();
                    mParentView = null;
                    LogHelper.i("MsBannerAd destroy() mParentView call removeAllViews() ");
                }
            }
        });

        BaseHelper.removeOnWorkThread(mRunnable);
        mRetryMap.clear();
        if (isAddNetworkListener) {
            isAddNetworkListener = false;
            AdConfigManager.getInstance().removeNetworkListener(this);
        }

        LogHelper.i("MsBannerAd destroy() at: " + mPlacement);
    }

    private boolean isHiden;

    public void setHiden(boolean isHiden) {
        this.isHiden = isHiden;
    }

    public void setBannerAdListener(MsBannerAdListener listener) {
        mMsBannerAdListener = listener;
    }

    /**
     * Returns the container the caller adds to its layout, creating it if needed; showAdView later
     * places ads inside it. Off the UI thread it reports through RetryPolicy and returns without
     * touching visibility; on the UI thread a missing config hides it.
     */
    public View getBannerView() {
        if (mParentView == null) {
            mParentView = new RelativeLayout(mContext.get());
        }

        if (!BaseHelper.isUIThread()) {
            RetryPolicy.reportNotUiThread();
            return mParentView;
        }

        try {
            //配置信息没有拿到
            if (mConfig == null) {
                mParentView.setVisibility(View.GONE);
                return mParentView;
            }

        } catch (Throwable e) {
        }
        return mParentView;
    }

    /**
     * Runs on the main thread three seconds after showAdView; setHiden(true) only keeps the
     * container hidden, while the listener and the SHOW and SHOWOK events still fire.
     */
    private void makeVisible() {
        LogHelper.i("MsBannerAd: " + mPlacement + ", set banner to visible, isHiden:" + isHiden);
        if (!isHiden) {
            mParentView.setVisibility(View.VISIBLE);
        }
        if (mMsBannerAdListener != null) {
            mMsBannerAdListener.onDisplayed();
        }
        trackAction(BannerActionEnum.SHOW);
        trackAction(BannerActionEnum.SHOWOK);

    }
}
