package com.ms.sdk.managerad.config;

/**
 * Told of connectivity changes: whether a network is connected, and whether that is mobile data.
 */
public interface NetworkChangeListener extends app.network.NetworkChangeListener {
}
