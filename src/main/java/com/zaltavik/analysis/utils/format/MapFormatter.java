package com.zaltavik.analysis.utils.format;

import java.util.Map;

/**
 * Formats request params for the debug log, one "key = value" per line.
 */
public class MapFormatter {

    public static String format(Map map) {
        if (map == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            sb.append('\n').append(e.getKey()).append(" = ").append(e.getValue());
        }
        return sb.toString();
    }
}
