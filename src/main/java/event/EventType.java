package event;

/**
 * Session events the tracker emits, each stored under its own key.
 */
public enum EventType {
    SESSION_START("S01"),
    SESSION_HEARTBEAT("S02"),
    SESSION_END("S03");

    public final String key;

    EventType(String key) {
        this.key = key;
    }
}
