/*
 * Stand-in for the AppsFlyer ad-revenue connector's MediationNetwork (the connector ships only as
 * an AAR): the mediation platforms the project reports revenue for.
 */
package com.appsflyer.adrevenue.adnetworks.generic;

/** The mediation platform that served the ad. */
public enum MediationNetwork {
    applovinmax,
    googleadmob,
    ironsource,
    customMediation
}
