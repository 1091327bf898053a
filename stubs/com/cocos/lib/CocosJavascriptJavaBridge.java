/*
 * Stand-in for the Cocos engine's script bridge (the engine is not rebuilt): the script side only
 * prints and keeps each script it is given, so a run shows every invokedByNative event.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {
    private static final List<String> evaluated = new ArrayList<>();

    public static synchronized void evalString(String value) {
        evaluated.add(value);
        System.out.println(value);
    }

    /** Stand-in hook: the scripts given so far. */
    public static synchronized List<String> getEvaluatedScripts() {
        return new ArrayList<>(evaluated);
    }
}
