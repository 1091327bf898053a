/*
 * On a load-pool thread, requests the config for this package and SDK version, builds one config
 * per placement, replaces AdConfigManager's contents and starts a request strategy for each config
 * not built as PlacementConfig. Any failure in the request or parsing skips the remaining steps
 * and sends the error message to the init listener on the main thread. On success the SDK's inited
 * flag is set before the listener hears of it.
 */
package com.ms.sdk.managerad.config;

import android.content.Context;

import com.ms.sdk.BuildConfig;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.core.InitState;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.tool.LogHelper;
import com.peldetro.network.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import callback.InitListener;

/**
 * Fetches the ad config from the back end, fills AdConfigManager, starts loading every interstitial
 * and rewarded-video placement, and then tells the init listener how init ended. The config is
 * {"log": bool, "placements": [{"format": "INTERSTITIAL"|"REWARDVIDEO"|"BANNER", "name": ...,
 * "affs": [{"aff": network, "key": ad unit, ...}]}]}.
 */
public class AdConfigLoader {
    /**
     * One shared instance; each load call replaces all stored configs.
     */
    private static final AdConfigLoader INSTANCE = new AdConfigLoader();

    public static AdConfigLoader getInstance() {
        return INSTANCE;
    }

    public void load() {
        BaseHelper.runInLoadThreadPool(new RunWrapper("load ad config") {
            @Override
            public void run() {
                showLog();
                Context context = MsSDK.getContext();
                try {
                    // The package name is URL-encoded so it stays a single query value.
                    String config = NetworkUtil.request("https://ads.example/adconfig?pkg="
                            + URLEncoder.encode(context.getPackageName(), "UTF-8") + "&sdk_ver=" + BuildConfig.VERSION_CODE, null);
                    apply(new JSONObject(config), context);
                    // Set only after apply has finished, including the strategy starts.
                    MsSDK.sInited.set(true);
                    notifyInit(null);
                } catch (Exception e) {
                    LogHelper.cpLogE("ad config failed: " + e);
                    // String.valueOf turns a null message into "null", so notifyInit always gets a
                    // non-null error and reports failure rather than success.
                    notifyInit(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void apply(JSONObject json, Context context) throws Exception {
        Map<String, StrategyConfig> configs = new HashMap<>();
        JSONArray placements = json.getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.getJSONObject(i);
            // valueOf throws on an unknown format name, which fails the whole init, not just this
            // placement.
            MsAdType format = MsAdType.valueOf(placement.getString("format"));
            String name = placement.getString("name");
            ArrayList<MsAffInfo> affInfos = new ArrayList<>();
            JSONArray affs = placement.getJSONArray("affs");
            for (int j = 0; j < affs.length(); j++) {
                affInfos.add(new MsAffInfo(affs.getJSONObject(j)));
            }
            StrategyConfig config;
            if (format == MsAdType.INTERSTITIAL) {
                config = new InterstitialConfig(format.toString(), name, affInfos);
            } else if (format == MsAdType.REWARDVIDEO) {
                config = new AdConfig(format.toString(), name, affInfos);
            } else {
                config = new PlacementConfig(format.toString(), name, affInfos);
            }
            // Key is "FORMAT_name", e.g. "BANNER_home"; a repeated key keeps the later placement.
            configs.put(format + "_" + name, config);
        }
        // All configs are replaced before any strategy starts, so strategies find the new configs.
        AdConfigManager.getInstance().update(configs, json.optBoolean("log"));
        for (StrategyConfig config : configs.values()) {
            // Configs built as PlacementConfig (banners above) are stored but get no strategy.
            if (!(config instanceof PlacementConfig)) {
                RequestStrategyFactory.startStrategy(config, context);
            }
        }
    }

    /** On the main thread: success when error is null, else failure with it. */
    private void notifyInit(final String error) {
        // With no callback registered the outcome is not reported at all.
        final InitListener initListener = InitState.getInitCallback();
        if (initListener == null) {
            return;
        }
        BaseHelper.runOnMainThread(new RunWrapper("notify init") {
            @Override
            public void run() {
                showLog();
                if (error == null) {
                    initListener.onInitializationSuccess();
                } else {
                    initListener.onInitializationFail(error);
                }
            }
        });
    }
}
