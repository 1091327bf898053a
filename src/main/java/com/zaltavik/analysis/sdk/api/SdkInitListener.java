/*
 * Callbacks an init caller supplies; of the init methods, only initSdk passes one in.
 */
package com.zaltavik.analysis.sdk.api;

public interface SdkInitListener {
    void doBackgroundOnInting(String key, String value);
    boolean isApkPromotion();
    void doSomethingAfterInit(boolean state, String msg);
}
