package com.valrovel.billing;

/**
 * Stand-in for the store's in-app billing service, which can't be had here: called when
 * BillingClient.startSetup ends.
 */
public interface OnSetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
