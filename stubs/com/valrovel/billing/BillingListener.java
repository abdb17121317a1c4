package com.valrovel.billing;

/**
 * Stand-in for the store's in-app billing service, which can't be had here: called when
 * BillingClient.queryInventoryAsync ends.
 */
public interface BillingListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
