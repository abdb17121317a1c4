/*
 * Starts the purchase check once billing setup completes. A failed setup or a cleared billing
 * client ends it there. Otherwise it issues an inventory query for the single item
 * "widget_tasks_list", and the result goes to the activity's billingListener.
 */
package com.valrovel.widget;

import android.util.Log;

import com.valrovel.billing.BillingResult;
import com.valrovel.billing.OnSetupFinishedListener;

import java.util.ArrayList;
import java.util.List;

class SetupFinishedListener implements OnSetupFinishedListener {
	final SelectListDialogActivity activity;
	
	SetupFinishedListener(SelectListDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		Log.d(SelectListDialogActivity.billingLogTag, "Setup finished.");

		if (!result.isSuccess() || activity.billingClient == null)
			return;

		// Billing is set up, query the widget purchase.
		Log.d(SelectListDialogActivity.billingLogTag, "Setup successful. Querying inventory.");
		
		List<String> purchaseList = new ArrayList<String>();
		purchaseList.add("widget_tasks_list");
		
		// The query is only sent after setup has succeeded, so the billing client is ready for it.
		activity.billingClient.queryInventoryAsync(false, purchaseList, activity.billingListener);
	}
}
