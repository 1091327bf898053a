package tracking;

import event.EventType;

/**
 * Where the session tracker sends its events, once there is a user id.
 */
public interface TrackingCallback {
    void onEvent(EventType eventType, Object value);

    boolean hasUserId();
}
