package com.ms.sdk.managerad.load;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.config.StrategyConfig;
import com.peldetro.common.base.utils.BaseHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates each network's adapter by its aff name (the class com.ms.sdk.adapter.<aff>.<Aff>Adapter),
 * loads it, and keeps the loaded adapters by their entry's primary key.
 */
public class AdLoadManager {
    private static final AdLoadManager INSTANCE = new AdLoadManager();

    private final Map<String, MsBaseAdapter> loaded = new ConcurrentHashMap<>();
    private volatile String showingKey;

    public static AdLoadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads a fresh adapter for the entry; an aff name with no adapter fails with
     * "adapter_factory_return_null".
     */
    public void load(StrategyConfig config, final MsAffInfo info, final AdLoadListener<MsAffInfo> listener) {
        final MsBaseAdapter adapter = createAdapter(info.mAffName);
        if (adapter == null) {
            listener.onError(info, "adapter_factory_return_null");
            return;
        }
        adapter.load(MsSDK.getContext(), info, new AdLoadListener<MsAffInfo>() {
            @Override
            public void onLoaded(MsAffInfo loadedInfo) {
                loaded.put(loadedInfo.getPrimaryKey(), adapter);
                listener.onLoaded(loadedInfo);
            }

            @Override
            public void onError(MsAffInfo failedInfo, String error) {
                listener.onError(failedInfo, error);
            }

            @Override
            public void onBidded(MsAffInfo biddedInfo, double price, String bidId, String cpdId) {
                listener.onBidded(biddedInfo, price, bidId, cpdId);
            }
        });
    }

    private static MsBaseAdapter createAdapter(String affName) {
        String name = Character.toUpperCase(affName.charAt(0)) + affName.substring(1);
        return (MsBaseAdapter) BaseHelper.newInstance("com.ms.sdk.adapter." + affName + "." + name + "Adapter");
    }

    /** The live map of loaded adapters; a caller may remove from it. */
    public Map<String, MsBaseAdapter> getAdapters() {
        return loaded;
    }

    public MsBaseAdapter getAdapter(String key) {
        return loaded.get(key);
    }

    public boolean isLoaded(String key) {
        return loaded.containsKey(key);
    }

    public void removeLoaded(String key) {
        loaded.remove(key);
    }

    /** The key of the ad on screen, null when none is. */
    public void setShowingKey(String key) {
        showingKey = key;
    }
}
