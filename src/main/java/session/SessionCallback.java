package session;

/**
 * What the events table asks of its owner: whether it may upload now, and a note that an event was
 * stored.
 */
public interface SessionCallback {
    boolean isNetworkAvailable();

    void onTrack(String table);
}
