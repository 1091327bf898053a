/*
 * Stand-in for Unity's player (a host program, not rebuilt): it keeps and prints each message the
 * Android side sends to a game object.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String> sent = new ArrayList<>();

    /** Calls the method of the named game object with the message. */
    public static synchronized void UnitySendMessage(String gameObject, String methodName, String message) {
        String call = gameObject + "." + methodName + "(" + message + ")";
        sent.add(call);
        System.out.println("[UnityPlayer] " + call);
    }

    /** Stand-in hook: the messages sent so far, as "object.method(message)". */
    public static synchronized List<String> getSentMessages() {
        return new ArrayList<>(sent);
    }
}
