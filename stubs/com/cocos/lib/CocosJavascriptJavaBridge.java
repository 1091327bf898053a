/*
 * Stand-in for the Cocos engine's script bridge (the engine is not rebuilt): the script side only
 * prints each script it is given, so a run shows every invokedByNative event.
 */
package com.cocos.lib;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        System.out.println(value);
    }
}
