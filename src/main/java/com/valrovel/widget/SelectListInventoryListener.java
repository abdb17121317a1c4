/*
 * Billing inventory callback for the list-selection activity: on a successful query with no
 * purchase for "widget_tasks_list", it shows the widget helper's progress and finishes the
 * activity.
 */
package com.valrovel.widget;

import android.util.Log;

import com.valrovel.billing.BillingListener;
import com.valrovel.billing.BillingResult;
import com.valrovel.billing.Inventory;

class SelectListInventoryListener implements BillingListener {

	final SelectListToAddTaskDialogActivity activity;
	
	SelectListInventoryListener(SelectListToAddTaskDialogActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
    	Log.d(SelectListToAddTaskDialogActivity.billingLogTag, "Query inventory finished.");
    	// Returns early, leaving the activity open, when its billing client is gone or the query
    	// failed.
    	if (activity.billingClient == null || result.isFailure()) 
    		return;
    	
    	Log.d(SelectListToAddTaskDialogActivity.billingLogTag, "Query inventory was successful.");
    	    	    	   	
    	// A subscription counts when the inventory holds any purchase for that product id; if one
    	// exists, nothing more happens here.
    	boolean subscribed = (inv.getPurchase("widget_tasks_list") != null);
    	if (!subscribed){
    		// Delete all widgets
    		activity.mWidgetHelper.showProgress();
    		Log.d(SelectListToAddTaskDialogActivity.billingLogTag, "DELETE Widgets list");
    		activity.finish();
    	}
    }
}
