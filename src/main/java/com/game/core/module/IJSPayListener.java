/*
 * Declares a billing module's lifecycle hooks and purchase operations: it receives an
 * IJSInvokeListener for results, is initialised with an Activity, and is used to query SKUs, buy,
 * consume and check orders.
 */
package com.game.core.module;

import android.app.Activity;

public interface IJSPayListener {
	public void setJSInvokeListener(IJSInvokeListener listener);

	public void onPause();

	public void onResume();

	public void buyProduct(String skuId, String orderId, String source, String pid, String extLog);

	public void setPlayerUID(String uid);

	public void onDestroy();

	public void querySkuIds(String skuIdsJson);

	public void initBilling(Activity gameContext);

	public String getPriceBySkuId(String skuId);

	public void consumeAsync(String tokenId);

	public void replyShop(String msg);

	public void replyVerifyEnd(String msg);

	public String checkUnverifyOrderId();
}
