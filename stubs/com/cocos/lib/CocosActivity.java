/*
 * Stand-in for the Cocos engine's CocosActivity (the engine is a host program and is not rebuilt):
 * a plain Activity with only the members the library calls.
 */
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

public class CocosActivity extends Activity {
    private static CocosActivity sContext;
    private static volatile boolean sTouchBlocked;

    /** The running game activity, or null before one is created. */
    public static Context getContext() {
        return sContext;
    }

    /** Sets the flag the engine's touch handling reads: while set, touches don't reach the game. */
    public static void blockTouch(boolean block) {
        sTouchBlocked = block;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return sTouchBlocked || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sContext == this) {
            sContext = null;
        }
    }
}
