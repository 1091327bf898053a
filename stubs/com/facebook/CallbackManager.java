/*
 * Stand-in for the Facebook Android SDK's CallbackManager (Facebook sign-in is a sign-in service,
 * not rebuilt): the host forwards its activity results here, and each one is handed to the handler
 * registered for its request code (LoginManager registers the login one).
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Routes activity results, by request code, to the Facebook handlers registered for them. */
public class CallbackManager {

    /** Turns one request code's activity result into callbacks. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager() {
    }

    public synchronized void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public synchronized void unregisterHandler(int requestCode) {
        handlers.remove(requestCode);
    }

    /** Returns false when no handler is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    /** Makes CallbackManagers. */
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
