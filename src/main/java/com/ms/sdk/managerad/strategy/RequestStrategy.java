/*
 * Contract for an ad-slot strategy: set its config, trigger or preload loading, take a ready
 * adapter, list the networks with valid adapters, and report when an adapter was shown.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.managerad.config.StrategyConfig;

import java.util.HashSet;

public interface RequestStrategy<T extends MsBaseAdapter> {
    /**
     * 设置策略配置
     */
    void setConfig(StrategyConfig config);

    /**
     * 获取配置的可用联盟
     */
    HashSet getValidAffNames();

    /**
     * 请求广告
     */
    void requestAds(Context context);

    /**
     * 预加载广告
     */
    void preloadAds(Context context);

    /**
     * 获取可展示广告
     */
    T obtainAdapter(Context context, String placementId, boolean preload);

    /**
     * 当广告被展示时
     */
    void onAdapterShown(T adapter);
}
