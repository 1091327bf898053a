/*
 * Builds tracked events as JSON and sends them to the back end. Config and extra config entries
 * are kept in static maps that SDKs fill through addToConfigMap and addToExtraConfigMap. Each
 * event made by build() copies them in when log() runs. Nothing is built or sent while the base
 * SDK was started with tracking off, and the network send runs on the load pool.
 */
package com.peldetro.common.base.utils;

import com.peldetro.common.OpenUpBaseSDK;
import com.peldetro.common.tool.LogHelper;
import com.peldetro.network.NetworkUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends tracked events to the back end: each event carries its key and params together with the
 * config and extra config entries the SDKs added.
 */
public class BaseTrackingHelper {
    /**
     * Shared by every event. A key stays until the process ends, and adding the same key again
     * replaces its value.
     */
    private static final Map<String, String> configMap = new ConcurrentHashMap<>();
    private static final Map<String, String> extraConfigMap = new ConcurrentHashMap<>();

    public static void addToConfigMap(String key, String value) {
        configMap.put(key, value);
    }

    public static void addToExtraConfigMap(String key, String value) {
        extraConfigMap.put(key, value);
    }

    /**
     * Each call returns a fresh builder, so params never carry over between events.
     */
    public static Builder build() {
        return new Builder();
    }

    /** One event to track. */
    public static class Builder {
        private String key;
        private final Map<String, String> params = new HashMap<>();

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /** Null values are left out. */
        public Builder addParams(Map<String, String> params) {
            // A null map adds nothing. A repeated key keeps its last non-null value.
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        this.params.put(param.getKey(), param.getValue());
                    }
                }
            }
            return this;
        }

        /** Sends the event on the load pool, when the base SDK was started with tracking on. */
        public void log() {
            // With tracking off, the event is dropped before any JSON is built.
            if (!OpenUpBaseSDK.isTrackingEnabled()) {
                return;
            }
            final String event;
            // The JSON is built on the caller's thread, so map changes made after log() do not
            // reach this event. ts is the send time in milliseconds.
            try {
                event = new JSONObject()
                        .put("key", key)
                        .put("params", new JSONObject(params))
                        .put("config", new JSONObject(configMap))
                        .put("extra", new JSONObject(extraConfigMap))
                        .put("ts", System.currentTimeMillis())
                        .toString();
            } catch (Exception e) {
                // A build failure drops the event after logging it.
                LogHelper.cpLogE("tracking " + key + " failed: " + e);
                return;
            }
            if (OpenUpBaseSDK.isDebuggable()) {
                LogHelper.cpLogI("track " + event);
            }
            // The request runs off the caller's thread. A failure is only logged, and the event is
            // not retried.
            BaseHelper.runInLoadThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtil.request("https://ads.example/adtrack", event);
                    } catch (Exception e) {
                        LogHelper.cpLogE("tracking " + key + " failed: " + e);
                    }
                }
            });
        }
    }
}
