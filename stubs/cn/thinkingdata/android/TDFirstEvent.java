/*
 * Stand-in for the ThinkingData Android SDK 2.x's TDFirstEvent (the SDK ships only as an AAR):
 * an event that ThinkingAnalyticsSDK records only the first time for its check id.
 */
package cn.thinkingdata.android;

import org.json.JSONObject;

/** A "first" event: its name, its properties and the id that decides whether it was already sent. */
public class TDFirstEvent {
    private final String eventName;
    private final JSONObject properties;
    private String firstCheckId;

    public TDFirstEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    /** Sets the id the event is counted once for; without one the device id is used. */
    public void setFirstCheckId(String firstCheckId) {
        this.firstCheckId = firstCheckId;
    }

    String getEventName() {
        return eventName;
    }

    JSONObject getProperties() {
        return properties;
    }

    String getFirstCheckId() {
        return firstCheckId;
    }
}
