/*
 * Keeps one strategy per category and name pair, built on first start and reused afterwards;
 * startStrategy applies the config and requests ads on that instance, and getStrategy returns null
 * for a pair never started.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.managerad.config.StrategyConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestStrategyFactory {
    public enum Type {
        Parallel
    }

    private static volatile Map<String, RequestStrategy> strategies = new ConcurrentHashMap<>();

    public static RequestStrategy getStrategy(StrategyConfig config) {
        String key = keyOf(config);
        return strategies.get(key);
    }

    /**
     * Parallel is the only type, and it yields a ParallelRequestStrategy; any other value gives
     * null.
     */
    private static RequestStrategy createStrategy(Type type, StrategyConfig config) {
        if (type == Type.Parallel) {
            return new ParallelRequestStrategy(config);
        }
        return null;
    }

    public static void startStrategy(StrategyConfig config, Context context) {
        RequestStrategy strategy = getOrCreate(config);
        strategy.setConfig(config);
        strategy.requestAds(context);
    }

    private static String keyOf(StrategyConfig config) {
        return config.getCategory() + "_" + config.getName();
    }

    /**
     * Synchronized so two first starts for the same key build one strategy; e.g. category banner
     * and name home share the key banner_home.
     */
    private static synchronized RequestStrategy getOrCreate(StrategyConfig config) {
        String key = keyOf(config);
        if (!strategies.containsKey(key)) {
            RequestStrategy strategy = createStrategy(config.getStrategyType(), config);
            strategies.put(key, strategy);
        }

        return strategies.get(key);
    }
}
