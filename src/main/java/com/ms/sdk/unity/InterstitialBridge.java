/*
 * Bridges interstitial ads to Unity. One process-wide instance keeps an activity, a Unity callback
 * and a cache of at most one wrapped ad per placement id, creating and caching the ad on first
 * use. Ad events come back through one shared listener. Load results go to Unity at once, while
 * click, display, show-failure and close events are queued and sent one per main-thread pass, only
 * while the app has focus. Closing an ad drops it from the cache, so the next request for that
 * placement builds a new one.
 */
package com.ms.sdk.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.string.EventStrings;
import com.ms.sdk.wrapper.interstitial.InterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.InterstitialLoadListener;
import com.ms.sdk.wrapper.interstitial.InterstitialWrapper;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.utils.BaseHelper;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class InterstitialBridge {
	/**
	 * Declared volatile so the double-checked locking in getInstance never hands out a partly
	 * built instance.
	 */
	private static volatile InterstitialBridge instance;

	/**
	 * Creates the single instance lazily. The second null check inside the lock stops two threads
	 * that both passed the first check from each building one.
	 */
	public static InterstitialBridge getInstance() {
		if (instance == null) {
			synchronized (InterstitialBridge.class) {
				if (instance == null) {
					instance = new InterstitialBridge();
				}
			}
		}
		return instance;
	}

	private UnityCallback callback;
	// 无焦点时消息先排队，有焦点后再发
	private boolean focused = true;
	private Activity activity;
	/**
	 * Keyed by placement id. Entries are added by getOrCreateAd and removed by onAdClosed, and
	 * both also lock on this map around their lookup, insert or remove.
	 */
	private final Map<String, InterstitialAd> adCache = new ConcurrentHashMap<String, InterstitialAd>(2);

	/**
	 * FIFO queue of events waiting for focus: enqueueCall appends to it and notifyRunnable removes
	 * from the front.
	 */
	private Vector<PendingCall> pendingCalls = new Vector<PendingCall>(12);

	/**
	 * 排队等待发给Unity的消息，详见 {@link #scheduleNotify(int)}
	 */
	private class PendingCall {
		String eventName;
		String message;
		String placeId;
	}

	/**
	 * 在主线程逐条发送排队的消息。
	 */
	private RunWrapper notifyRunnable = new RunWrapper("unity-inter-notifyRun") {
		@Override
		public void run() {
			showLog();
			// Sends only one event per pass and reposts itself while more remain, so three queued
			// events take three main-thread passes. If focus is lost between passes the chain
			// stops and setFocused(true) restarts it. With a null callback nothing is removed, so
			// events stay queued.
			if (focused && pendingCalls.size() > 0) {
				if (null != callback) {
					PendingCall call = pendingCalls.remove(0);
					callback.sendMessage(call.eventName, call.message,
							call.placeId);
					if (pendingCalls.size() > 0) {
						BaseHelper.runOnMainThread(this);
					}
				}
			}
		}
	};

	/**
	 * 延迟后若仍有焦点，转到主线程发送排队的消息
	 *
	 * @param delayMs
	 *         延迟毫秒
	 */
	private void scheduleNotify(int delayMs) {
		// The delay runs on a worker thread and focus is checked again after it, so a focus loss
		// within the delay leaves the queue waiting for the next setFocused(true).
		BaseHelper.runOnWorkThread(new RunWrapper("unity-inter-notifySendUnityMessageAfterFocused") {
			@Override
			public void run() {
				showLog();
				if (focused && pendingCalls.size() > 0) {
					BaseHelper.runOnMainThread(notifyRunnable);
				}
			}
		}, delayMs);
	}

	/**
	 * Has the side effect of creating and caching an ad for placeId when none is cached. Without
	 * an activity it returns false and leaves the cache untouched.
	 */
	protected boolean isReady(String placeId) {
		if (null == activity) {
			return false;
		}
		return getOrCreateAd(placeId).isReady();
	}

	/**
	 * Regaining focus with a callback and queued events starts draining after 100 ms. Losing focus
	 * only stops further sends and keeps the queue intact.
	 */
	protected void setFocused(boolean focused) {
		this.focused = focused;
		if (focused && null != callback && pendingCalls.size() > 0) {
			this.scheduleNotify(100);
		}
	}

	protected void reportInterstitialShown(String placeId, String message) {
		if (adCache.containsKey(placeId)) {
			InterstitialAd ad = adCache.get(placeId);
		}
	}

	protected void reportInterstitialClicked(String placeId, String message) {
		if (adCache.containsKey(placeId)) {
			InterstitialAd ad = adCache.get(placeId);
		}
	}

	protected void reportInterstitialClosed(String placeId, String message) {
		if (adCache.containsKey(placeId)) {
			InterstitialAd ad = adCache.get(placeId);
		}
	}

	/**
	 * If there is no activity, or the placement id is null or empty, it reports a load failure to
	 * Unity (when a callback is set) and does not load. Otherwise it loads through the cached or
	 * newly created ad.
	 */
	protected void loadAd(String placeId) {
		if (activity == null) {
			if (callback != null) {
				callback.sendMessage(EventStrings.INTER_EVENT_LOAD_FAILED, "activity is null", placeId);
			}
			return;
		}
		if (TextUtils.isEmpty(placeId)) {
			if (callback != null) {
				callback.sendMessage(EventStrings.INTER_EVENT_LOAD_FAILED, "the cpPlaceId is empty", placeId);
			}
			return;
		}
		getOrCreateAd(placeId).loadAd();
	}

	protected void setActivity(Activity activity) {
		this.activity = activity;
	}

	protected void setCallback(UnityCallback c) {
		callback = c;
	}

	/**
	 * Shared by every cached ad, so the placeId on the passed ad tells which placement fired. Load
	 * outcomes go straight to Unity, while events raised while showing go through enqueueCall and
	 * wait for focus.
	 */
	private InterstitialAd.InterstitialListener adListener = new InterstitialAd.InterstitialListener() {

		@Override
		public void onAdClicked(InterstitialAd iad) {
			if (null != callback) {
				enqueueCall(EventStrings.INTER_EVENT_CLICKED, EventStrings.INTER_MSG_CLICKED, iad.placeId);
			}
		}

		@Override
		public void onAdLoaded(InterstitialAd iad) {
			if (null != callback) {
				callback.sendMessage(EventStrings.INTER_EVENT_LOADED, EventStrings.INTER_MSG_LOADED, iad.placeId);
			}
		}

		@Override
		public void onAdLoadFailed(InterstitialAd iad) {
			if (null != callback) {
				callback.sendMessage(EventStrings.INTER_EVENT_LOAD_FAILED, EventStrings.INTER_MSG_LOAD_FAILED, iad.placeId);
			}
		}

		@Override
		public void onAdShowFailed(InterstitialAd iad, String error) {
			if (null != callback) {
				enqueueCall(EventStrings.INTER_EVENT_SHOW_FAILED, "Interstitial Ad onDisplayedFail() ：" + error, iad.placeId);
			}
		}

		@Override
		public void onAdDisplayed(InterstitialAd iad) {
			if (null != callback) {
				enqueueCall(EventStrings.INTER_EVENT_DISPLAYED, EventStrings.INTER_MSG_DISPLAYED, iad.placeId);
			}
		}

		@Override
		public void onAdClosed(InterstitialAd iad) {
			if (null != callback) {
				enqueueCall(EventStrings.INTER_EVENT_CLOSED, EventStrings.INTER_MSG_CLOSED, iad.placeId);
			}
			// Once the closed ad is removed, the next load, check or show for this placement
			// builds a fresh wrapper.
			synchronized (adCache) {
				adCache.remove(iad.placeId);
			}
		}
	};

	/** 按广告位取缓存的广告，没有就新建并缓存。 */
	private InterstitialAd getOrCreateAd(String placeId) {
		// The cache lookup and the insert are separate locked steps, and the ad is built between
		// them outside the lock.
		InterstitialAd iad = null;
		synchronized (adCache) {
			if (adCache.containsKey(placeId)) {
				iad = adCache.get(placeId);
			}
		}
		if (iad == null) {
			iad = new InterstitialAd(activity, placeId);
			// The ad is its own display listener, so the wrapper's click, display, close and
			// show-failure callbacks land in its own methods and are forwarded to the bridge
			// listener set just below.
			iad.setInterstitialAdListener(iad);
			iad.placeId = placeId;
			iad.listener = adListener;
			synchronized (adCache) {
				adCache.put(placeId, iad);
			}
		}
		return iad;
	}

	/**
	 * The event is queued even while unfocused. Only when focused does it schedule a send 50 ms
	 * later; otherwise setFocused(true) picks it up.
	 */
	private void enqueueCall(String eventName, String message, String placeId) {
		PendingCall one = new PendingCall();
		one.eventName = eventName;
		one.message = message;
		one.placeId = placeId;
		this.pendingCalls.add(one);

		if (focused) {
			scheduleNotify(50);
		}
	}

	/** 插屏包装，把加载和展示回调转给 {@link InterstitialListener}。 */
	private static class InterstitialAd extends InterstitialWrapper implements InterstitialAdListener {
		protected interface InterstitialListener {
			void onAdClicked(InterstitialAd ad);

			void onAdLoaded(InterstitialAd ad);

			void onAdLoadFailed(InterstitialAd ad);

			void onAdShowFailed(InterstitialAd ad, String error);

			void onAdDisplayed(InterstitialAd ad);

			void onAdClosed(InterstitialAd ad);
		}

		/**
		 * placeId and listener are assigned by getOrCreateAd after construction. Until listener is
		 * set, every callback below is dropped.
		 */
		String placeId;
		InterstitialListener listener;
		boolean shown;

		public InterstitialAd(Activity ac, String id) {
			super(ac, id);
		}

		InterstitialLoadListener loadCallback;

		/**
		 * Builds the load listener once and reuses it on later calls. It turns the wrapper's load
		 * success or failure into onAdLoaded or onAdLoadFailed on the bridge listener.
		 */
		public void loadAd() {
			if (null == loadCallback) {
				loadCallback = new InterstitialLoadListener() {

					@Override
					public void onLoadSuccessed(String adspot) {
						if (null != listener) {
							listener.onAdLoaded(InterstitialAd.this);
						}
					}

					@Override
					public void onLoadFailed(String error) {
						if (null != listener) {
							listener.onAdLoadFailed(InterstitialAd.this);
						}
					}

				};
			}
			this.setLoadCallback(loadCallback);
		}

		@Override
		public void onClicked() {
			if (null != this.listener) {
				listener.onAdClicked(InterstitialAd.this);
			}
		}

		@Override
		public void onClosed() {
			if (null != this.listener) {
				listener.onAdClosed(InterstitialAd.this);
			}
		}

		@Override
		public void onDisplayed() {
			shown = true;
			if (null != this.listener) {
				listener.onAdDisplayed(InterstitialAd.this);
			}
		}

		@Override
		public void onShowFailed(String error) {
			if (null != this.listener) {
				listener.onAdShowFailed(InterstitialAd.this, error);
			}
		}

	}

	/**
	 * 延迟后在主线程展示插屏。
	 *
	 * @param placeId
	 */
	protected void showInterstitial(String placeId) {
		// Unlike loadAd, a missing activity returns silently with no message to Unity.
		if (null == activity) {
			return;
		}
		final InterstitialAd ad = getOrCreateAd(placeId);
		// Unity gets the show event before the ad is shown, because show itself runs 50 ms later
		// on the main thread.
		if (callback != null) {
			callback.sendMessage(EventStrings.INTER_EVENT_SHOW, "", placeId);
		}
		BaseHelper.runOnMainThread(new RunWrapper("unity-inter-showInterstitial") {
			@Override
			public void run() {
				showLog();
				ad.show();
			}
		}
		, 50);
	}
}
