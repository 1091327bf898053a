/*
 * Stand-in for the AppsFlyer ad-revenue connector's BuildConfig (the connector ships only as an
 * AAR): present so that AdRevenueReporter.isAvailable's class probe finds the connector.
 */
package com.appsflyer.adrevenue;

/** Marks the ad-revenue connector as present on the class path. */
public final class BuildConfig {
    private BuildConfig() {
    }
}
