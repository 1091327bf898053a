/*
 * The host example's game Activity: it extends the engine's CocosActivity and forwards its
 * lifecycle to GameSupportLib, as a Cocos game's Activity does.
 */
package com.game.example;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.game.GameSupportLib;

public class GameActivity extends CocosActivity {

    /**
     * The support library receives the Activity only after super.onCreate has run, and its
     * surface-created hook is then called straight from onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSupportLib.onActivityCreate(this);
        GameSupportLib.onSurfaceCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSupportLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSupportLib.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSupportLib.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // GameSupportLib hears of the destroy before super.onDestroy tears the Activity down; each
        // other hook here calls super first and forwards after it.
        GameSupportLib.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSupportLib.onActivityResult(requestCode, resultCode, data);
    }
}
