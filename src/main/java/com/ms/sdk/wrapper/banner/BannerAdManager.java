/*
 * Process-wide singleton that sends banner events coming back through the Unity bridge to
 * per-placement listeners, and passes show, hide, remove, position and test-mode calls to the
 * bridge. init must run first: it gives the bridge the activity and registers eventListener.
 * eventListener then looks up the listener stored in listenerMap for the event's placement.
 * Listeners are kept in a concurrent map keyed by placement id.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.unity.UnityAdBridge;
import com.ms.sdk.unity.UnityCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BannerAdManager extends UnityAdBridge {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * threads that skip the lock.
     */
    private static volatile BannerAdManager instance = null;

    private Map<String, MsBannerAdListener> listenerMap = new ConcurrentHashMap<>(2);

    private UnityCallback eventListener = new UnityCallback() {
        @Override
        public void onBannerEvent(String event, String data, String placement) {
            try {
                // Events with an empty name or placement, or for a placement with no registered
                // listener, are dropped; the null check below also covers a listener removed
                // between the two map reads.
                if (
                    TextUtils.isEmpty(event) ||
                        TextUtils.isEmpty(placement) ||
                        !listenerMap.containsKey(placement)
                ) {
                    return;
                }

                MsBannerAdListener listener = listenerMap.get(placement);
                if (listener == null) {
                    return;
                }

                // Only these two event names reach the listener; any other event is ignored.
                if ("banner_didshow".equals(event)) {
                    listener.onDisplayed();
                } else if ("banner_didclick".equals(event)) {
                    listener.onClicked();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (BannerAdManager.class) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier listener for the placement; passing null only removes it, since a
     * ConcurrentHashMap rejects null values.
     */
    public void setListener(String placementId, MsBannerAdListener listener) {
        listenerMap.remove(placementId);
        if (listener != null) {
            listenerMap.put(placementId, listener);
        }
    }

    /**
     * 打开测试模式
     *
     */
    public void enableTestMode() {
        // The bridge receives 1 to turn test mode on and 0 to turn it off; showBanner and
        // hideBanner use the same 1/0 convention for visibility.
        setTestMode(1);
    }

    /**
     * 关闭测试模式
     *
     */
    public void disableTestMode() {
        setTestMode(0);
    }

    /**
     * 初始化Banner
     *
     * @param activity 上下文
     */
    public void init(Activity activity) {
        setActivity(activity);
        setBannerCallback(eventListener);
    }

    /**
     * 移除广告事件监听
     *
     * @param placementId 广告位
     */
    public void removeListener(String placementId) {
        listenerMap.remove(placementId);
    }

    /**
     * 销毁Banner
     *
     * @param placementId 广告位
     */
    public void destroyBanner(String placementId) {
        removeBanner(placementId);
    }

    /**
     * 设置广告位置
     *
     */
    @Deprecated
    public void setPosition(int position) {
        setBannerPosition(position);
    }

    /**
     * 显示横幅
     *
     * @param placementId 广告位
     */
    public void showBanner(String placementId) {
        setBannerVisible(placementId, 1);
    }

    /**
     * 隐藏横幅
     *
     * @param placementId 广告位
     */
    public void hideBanner(String placementId) {
        setBannerVisible(placementId, 0);
    }
}
