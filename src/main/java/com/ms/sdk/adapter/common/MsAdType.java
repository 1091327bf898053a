package com.ms.sdk.adapter.common;

/**
 * Ad formats; the name is part of each format's config key.
 */
public enum MsAdType {
    INTERSTITIAL,
    REWARDVIDEO,
    BANNER
}
