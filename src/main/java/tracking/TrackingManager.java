package tracking;

/**
 * Tracks the app session: start, heartbeats and end.
 */
public interface TrackingManager {
    void setCallback(TrackingCallback callback);

    /** Notes activity now. */
    void update();

    void onUserIdAvailable();
}
