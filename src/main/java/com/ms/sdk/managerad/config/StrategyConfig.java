package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

import java.util.ArrayList;

/**
 * One placement's config: its category (the ad format), its name, and its network entries in
 * priority order, loaded in parallel.
 */
public class StrategyConfig {
    private final String category;
    private final String name;
    private final ArrayList<MsAffInfo> affInfos;

    public StrategyConfig(String category, String name, ArrayList<MsAffInfo> affInfos) {
        this.category = category;
        this.name = name;
        this.affInfos = affInfos;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public ArrayList<MsAffInfo> getAffInfoList() {
        return affInfos;
    }

    public RequestStrategyFactory.Type getStrategyType() {
        return RequestStrategyFactory.Type.Parallel;
    }

    @Override
    public String toString() {
        return category + "_" + name + affInfos;
    }
}
