/*
 * Stand-in for the AppsFlyer ad-revenue connector's AppsFlyerAdNetworkEventType (the connector
 * ships only as an AAR): the ad formats the project reports.
 */
package com.appsflyer.adrevenue.adnetworks;

/** The format of the ad a revenue report is for. */
public enum AppsFlyerAdNetworkEventType {
    INTERSTITIAL,
    REWARDED
}
