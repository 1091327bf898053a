package event;

import app.db.order.DbOrderType;

/**
 * One operation on the events table: a statement to run, or an event row to store.
 */
public class EventRecord {
    public final DbOrderType orderType;
    public final String sql;
    public final String key;
    public final int mode;
    public final int level;
    public final String value;
    public final long timestamp;

    EventRecord(DbOrderType orderType, String sql, String key, int mode, int level, String value, long timestamp) {
        this.orderType = orderType;
        this.sql = sql;
        this.key = key;
        this.mode = mode;
        this.level = level;
        this.value = value;
        this.timestamp = timestamp;
    }
}
