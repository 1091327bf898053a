package pending;

import com.zaltavik.analysis.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import codec.EncodeUtils;
import core.internal.analysis.level.ALYEventLevel;
import event.EventFactory;
import event.EventRecord;

/**
 * Builds analytics events and encodes their values.
 */
public class EventBuilder {

    public static PendingEvent createEvent(String key, int mode, ALYEventLevel level, String encodedValue) {
        PendingEvent event = new PendingEvent();
        event.key = key;
        event.mode = mode;
        event.level = level;
        event.value = encodedValue;
        event.timestamp = DeviceUtils.getTime();
        return event;
    }

    public static String encode(String value) {
        return EncodeUtils.encode(value);
    }

    /** The list as an encoded JSON array of objects; a null list gives "". */
    public static String encodeList(List<Map<String, String>> list) {
        if (list == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (Map<String, String> map : list) {
            array.put(map == null ? new JSONObject() : new JSONObject(map));
        }
        return EncodeUtils.encode(array.toString());
    }

    public static EventRecord toEventRecord(PendingEvent event) {
        return EventFactory.createEventRecord(event.key, event.mode, event.level, event.value, event.timestamp);
    }
}
