/*
 * Stand-in for the AppLovin MAX mediation adapter module (an ad network is not rebuilt): its
 * presence tells MediationDetector that MAX mediates.
 */
package com.ms.sdk.adapter.max;

public final class BuildConfig {
    public static final String VERSION_NAME = "stand-in";
}
