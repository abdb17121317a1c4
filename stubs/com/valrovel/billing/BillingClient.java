package com.valrovel.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid:
 * setup succeeds and the inventory holds no purchase (only a test's own call to
 * Inventory.ownForTest may set one). Answers are posted on the main thread, as the store's are.
 */
public class BillingClient {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BillingClient(Context context, String publicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(new BillingResult(0));
			}
		});
	}

	public void queryInventoryAsync(boolean details, List<String> skus, final BillingListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new BillingResult(0), new Inventory());
			}
		});
	}
}
