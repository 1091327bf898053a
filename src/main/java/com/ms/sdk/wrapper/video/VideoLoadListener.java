/*
 * Receives the outcome of a reward-video load, either success or failure.
 */
package com.ms.sdk.wrapper.video;

public interface VideoLoadListener {
    /**
     * 加载成功时回调
     */
    void onLoadSuccessed();

    /**
     * 加载失败时回调
     */
    void onLoadFailed();
}
