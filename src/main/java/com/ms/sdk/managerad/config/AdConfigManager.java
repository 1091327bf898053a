package com.ms.sdk.managerad.config;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.MsAffInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.network.NetworkChangeListener;
import app.network.NetworkManager;

/**
 * Holds the ad config the loader fetched: each placement's config by its key ("FORMAT_name"),
 * the log switch, and what has been shown.
 */
public class AdConfigManager {
    private static final AdConfigManager INSTANCE = new AdConfigManager();

    private final Map<String, StrategyConfig> configs = new ConcurrentHashMap<>();
    private final AtomicInteger showCount = new AtomicInteger();
    private volatile boolean logEnabled;
    private volatile MsAffInfo showingAff;

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    void update(Map<String, StrategyConfig> newConfigs, boolean logEnabled) {
        configs.clear();
        configs.putAll(newConfigs);
        this.logEnabled = logEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /** The interstitial config under the key, null when there is none. */
    public InterstitialConfig getConfig(String key) {
        StrategyConfig config = configs.get(key);
        return config instanceof InterstitialConfig ? (InterstitialConfig) config : null;
    }

    /** The rewarded-video config under the key, null when there is none. */
    public AdConfig findConfig(String key) {
        StrategyConfig config = configs.get(key);
        return config instanceof AdConfig ? (AdConfig) config : null;
    }

    /** The banner config under the key, null when there is none. */
    public PlacementConfig getPlacementConfig(String key) {
        StrategyConfig config = configs.get(key);
        return config instanceof PlacementConfig ? (PlacementConfig) config : null;
    }

    public void recordShow() {
        showCount.incrementAndGet();
    }

    /** The entry whose ad is on screen, null when none is. */
    public void setShowingAff(MsAffInfo affInfo) {
        showingAff = affInfo;
    }

    public void addNetworkListener(NetworkChangeListener listener) {
        NetworkManager.getInstance().init(MsSDK.getContext());
        NetworkManager.getInstance().addListener(listener);
    }

    public void removeNetworkListener(NetworkChangeListener listener) {
        NetworkManager.getInstance().removeListener(listener);
    }
}
