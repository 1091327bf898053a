/*
 * Builds an interstitial placement's config by handing its category, name and network entries
 * unchanged to AdConfig.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAffInfo;

import java.util.ArrayList;

/**
 * The config of an interstitial placement.
 */
public class InterstitialConfig extends AdConfig {

    public InterstitialConfig(String category, String name, ArrayList<MsAffInfo> affInfos) {
        super(category, name, affInfos);
    }
}
