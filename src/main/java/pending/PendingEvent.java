package pending;

import core.internal.analysis.level.ALYEventLevel;

/**
 * An analytics event as the SDK's callers log it; buffered until the SDK is initialized.
 */
public class PendingEvent {
    public String key;
    public int mode;
    public ALYEventLevel level;
    /** The encoded value, "" or null for an event without one. */
    public String value;
    public long timestamp;
}
