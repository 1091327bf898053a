package com.zaltavik.analysis.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Map helpers.
 */
public class MapUtils {

    /** The map as JSON object text; null gives "{}". */
    public static String toJson(Map<String, ?> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
