package app.network;

/**
 * Told of each connectivity change: whether a network is connected and whether it is mobile data.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(boolean connected, boolean mobile);
}
