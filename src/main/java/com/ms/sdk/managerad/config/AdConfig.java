package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The config of a rewarded-video placement, and the base of the interstitial one.
 */
public class AdConfig extends StrategyConfig {

    public AdConfig(String category, String name, ArrayList<MsAffInfo> affInfos) {
        super(category, name, affInfos);
    }

    public List<MsAffInfo> getAffInfos() {
        return getAffInfoList();
    }
}
