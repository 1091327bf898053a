/*
 * Holds a placement's category, name and network entries through StrategyConfig, adding nothing,
 * so its strategy type stays Parallel.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAffInfo;

import java.util.ArrayList;

/**
 * The config of a banner placement.
 */
public class PlacementConfig extends StrategyConfig {

    public PlacementConfig(String category, String name, ArrayList<MsAffInfo> affInfos) {
        super(category, name, affInfos);
    }
}
