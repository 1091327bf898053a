package com.ms.sdk.managerad.core;

import callback.InitListener;

/**
 * The ad SDK's init state: its log tag and the listener that hears how init ends.
 */
public class InitState {
    private static volatile InitListener initListener;

    public static String getTag() {
        return "MsSDK_";
    }

    public static void setListener(InitListener listener) {
        initListener = listener;
    }

    public static InitListener getInitCallback() {
        return initListener;
    }
}
