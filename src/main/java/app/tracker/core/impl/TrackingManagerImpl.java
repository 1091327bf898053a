package app.tracker.core.impl;

import event.EventType;
import tracking.TrackingCallback;
import tracking.TrackingManager;

/**
 * A session starts with the first activity and ends after 30 minutes without any; while it lasts,
 * activity at least 5 minutes after the last heartbeat sends another. Values are seconds into the
 * session (the start's value is its start time). Events wait for a user id; a start waiting for
 * one is sent when it arrives.
 */
public class TrackingManagerImpl implements TrackingManager {
    static final long SESSION_TIMEOUT = 30 * 60 * 1000L;
    static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000L;

    private TrackingCallback callback;
    private long sessionStart;
    private long lastActive;
    private long lastHeartbeat;
    private boolean startPending;

    @Override
    public synchronized void setCallback(TrackingCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void update() {
        long now = System.currentTimeMillis();
        if (sessionStart > 0 && now - lastActive > SESSION_TIMEOUT) {
            send(EventType.SESSION_END, (lastActive - sessionStart) / 1000);
            sessionStart = 0;
        }
        if (sessionStart == 0) {
            sessionStart = now;
            lastHeartbeat = now;
            startPending = true;
        } else if (now - lastHeartbeat >= HEARTBEAT_INTERVAL) {
            lastHeartbeat = now;
            send(EventType.SESSION_HEARTBEAT, (now - sessionStart) / 1000);
        }
        lastActive = now;
        onUserIdAvailable();
    }

    @Override
    public synchronized void onUserIdAvailable() {
        if (startPending && callback != null && callback.hasUserId()) {
            startPending = false;
            callback.onEvent(EventType.SESSION_START, sessionStart);
        }
    }

    private void send(EventType type, long value) {
        if (callback != null && callback.hasUserId()) {
            callback.onEvent(type, value);
        }
    }
}
