package com.zaltavik.duration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The automatic session duration: the app's foreground time is reported while it lasts and when
 * it ends, with the game's parameters.
 */
public class DurationReport {
    private static final Map<String, String> params = new ConcurrentHashMap<>();

    public static void onAppResume() {
        DurationTimerTaskImpl.getInstance().onResume();
    }

    public static void onAppPause() {
        DurationTimerTaskImpl.getInstance().onPause();
    }

    /** A null value leaves that parameter as it was. */
    public static void setParam(String serverId, String level, String vipLevel, String payLevel) {
        put("server_id", serverId);
        put("level", level);
        put("vip_level", vipLevel);
        put("pay_level", payLevel);
    }

    private static void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /** A copy of the parameters. */
    static HashMap<String, String> getParams() {
        return new HashMap<>(params);
    }
}
