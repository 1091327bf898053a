/*
 * Contract for a third-party login provider: choose by type with isThis, log in, forward activity
 * results, release state.
 */
package com.game.sdk.third;

import android.content.Intent;

public interface JSGameLoginSdkDelegate {

    void destroy();

    void logout();

    boolean isThis(int sdkType);

    void login(Object targetObj, JSGameLoginSdkCallback listener);


    void onActivityResult(int requestCode, int resultCode, Intent data);
}
