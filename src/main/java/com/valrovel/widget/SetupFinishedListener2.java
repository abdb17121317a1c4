/*
 * Handles the end of billing setup. A failed setup shows the buy layout at once; a successful one
 * queries the inventory for the widget product, and that result goes to the activity's
 * billingListener.
 */
package com.valrovel.widget;

import android.util.Log;
import android.widget.Button;

import com.fendeno.R;
import com.valrovel.billing.BillingResult;
import com.valrovel.billing.OnSetupFinishedListener;

import java.util.ArrayList;
import java.util.List;

class SetupFinishedListener2 implements OnSetupFinishedListener {

    final WidgetBuyDialogActivity activity;

    SetupFinishedListener2 (WidgetBuyDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Log.d(activity.billingTag, "Setup finished.");
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.

            // show view instead
            activity.setContentView(R.layout.widget_buy);
            Button btnBuy = (Button) activity.findViewById(R.id.btn_widget_buy);
            btnBuy.setOnClickListener(activity.dismissClickListener);

        } else if (activity.billingHelper != null) {
            // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d(activity.billingTag, "Setup successful. Querying inventory.");

            // This runs only when setup succeeded and billingHelper is still set; if it is null,
            // no query is made and no layout is set. The list holds just the widget product ID,
            // which the inventory listener checks for a purchase.
            List<String> products = new ArrayList<String>();
            products.add("widget_tasks_list");
            activity.billingHelper.queryInventoryAsync(false, products, activity.billingListener);
        }
    }
}
