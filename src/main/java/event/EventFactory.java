package event;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;

import app.db.order.DbOrderType;
import codec.EncodeUtils;
import core.internal.analysis.level.ALYEventLevel;

/**
 * Builds the records the event dispatcher runs.
 */
public class EventFactory {

    public static EventRecord createSqlRecord(String sql, DbOrderType type) {
        return new EventRecord(type, sql, null, 0, 0, null, 0);
    }

    /** A session event row whose value is the given object's text. */
    public static EventRecord create(EventType type, Object value) {
        return createEventRecord(type.key, ALYSDKConstant.MODE_SESSION, ALYEventLevel.ALYEventLevel_High_Prority,
                EncodeUtils.encode(String.valueOf(value)), System.currentTimeMillis());
    }

    public static EventRecord createEventRecord(String key, int mode, ALYEventLevel level, String value, long timestamp) {
        return new EventRecord(DbOrderType.ALYDBOrderTypeInsertEvent, null, key, mode, level.ordinal(), value, timestamp);
    }
}
