/*
 * Receives the billing inventory result for the widget product and chooses between showing the buy
 * layout and opening the theme chooser. It records ownership in the activity's shared
 * setupInProgress flag, which the last log line reads.
 */
package com.valrovel.widget;

import android.util.Log;
import android.widget.Button;

import com.fendeno.R;
import com.valrovel.billing.BillingListener;
import com.valrovel.billing.BillingResult;
import com.valrovel.billing.Inventory;

class InventoryQueryListener2 implements BillingListener {

    final WidgetBuyDialogActivity activity;

    InventoryQueryListener2 (WidgetBuyDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inv) {

        Log.d(activity.billingTag, "Query inventory finished.");


        // With a null billingHelper the callback does nothing at all, not even set a layout.
        if (activity.billingHelper != null) {
            // Is it a failure?
            if (result.isFailure()) {
                // 7: item already owned
                if (result.getResponse() == 7) {
                    // An already-owned failure is treated like a found purchase, so the theme
                    // chooser opens just as it does on success.
                    activity.startThemeChooser();
                } else {
                    // show view instead
                    activity.setContentView(R.layout.widget_buy);
                    Button btnBuy = (Button) activity.findViewById(R.id.btn_widget_buy);
                    btnBuy.setOnClickListener(activity.dismissClickListener);
                }
                return;
            }

            Log.d(activity.billingTag, "Query inventory was successful.");

            // Check if user already bought the widget.
            activity.setupInProgress = inv.getPurchase("widget_tasks_list") != null;

            // setupInProgress is true only when the inventory holds a purchase for the widget
            // product ID. Any other failure, and a missing purchase, both show the buy layout, and
            // its button gets the activity's dismissClickListener.
            if (!activity.setupInProgress) {
                // show view instead
                activity.setContentView(R.layout.widget_buy);
                Button btnBuy = (Button) activity.findViewById(R.id.btn_widget_buy);
                btnBuy.setOnClickListener(activity.dismissClickListener);
            } else {
                activity.startThemeChooser();
            }

            Log.d(activity.billingTag, "User has " + (activity.setupInProgress ? "WIDGET" : "NOT WIDGET"));
        }
    }
}
