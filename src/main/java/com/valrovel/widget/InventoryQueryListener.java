/*
 * Handles the billing inventory result for SelectListDialogActivity. It returns early when the
 * activity's billing client is gone or the query failed. When the inventory holds no
 * "widget_tasks_list" purchase, it shows the activity's widget progress and finishes the activity.
 * When the purchase is present, the activity keeps running.
 */
package com.valrovel.widget;

import android.util.Log;

import com.valrovel.billing.BillingListener;
import com.valrovel.billing.BillingResult;
import com.valrovel.billing.Inventory;

class InventoryQueryListener implements BillingListener {
	final SelectListDialogActivity activity;
	
	InventoryQueryListener(SelectListDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		Log.d(SelectListDialogActivity.billingLogTag, "Query inventory finished.");

		if (activity.billingClient == null) return;
		if (result.isFailure()) {
			return;
		}

		Log.d(SelectListDialogActivity.billingLogTag, "Query inventory was successful.");

		// Do we have the widget purchase?
		boolean mIsPremium = inventory.getPurchase("widget_tasks_list") != null;
		
		if (!mIsPremium) {
			// Remove all widgets
			activity.mWidgetHelper.showProgress(); 
			Log.d(SelectListDialogActivity.billingLogTag, "DELETE Widgets list");
			activity.finish();
		}
	}
}
