package com.ms.sdk.wrapper.video;

/**
 * @Description：用于回传视频广告播放的结果
 */
public interface VideoAdListener {
    /**
     * 当广告显示时回调
     */
    void onVideoAdDisplayed();

    /**
     * 由于某种原因广告未显示时回调
     *
     * @param msg 未显示的原因
     */
    void onVideoAdShowFailed(String msg);

    /**
     * 被点击时回调
     */
    @Deprecated
    void onVideoAdClicked();

    /**
     * 广告关闭时回调
     */
    void onVideoAdClosed();

    /**
     * 播放完广告，符合条件获得广告时回调
     */
    void onVideoAdReward();

    /**
     * 由于未满足奖励条件，未给与奖励，
     * 意外退出播放触发时回调，相开发者传达明确的未获得奖励
     *
     * @param msg 退出播放的原因
     */
    @Deprecated
    void onVideoAdDontReward(String msg);

}
