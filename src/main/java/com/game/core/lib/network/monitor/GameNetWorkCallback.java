/*
 * Listener told whether the network is available and on Wi-Fi.
 */
package com.game.core.lib.network.monitor;

public interface GameNetWorkCallback {
    void onNetWorkChanged(boolean isAvailable, boolean isWifi);
}
