/*
 * Handles the buy button. A logged-in user gets an AuthTokenTask that later opens the account
 * page; anyone else is sent to StartupActivity.
 */
package com.valrovel.widget;

import android.content.Intent;
import android.view.View;

import com.fendeno.StartupActivity;
import com.valrovel.helpers.AppEnvironment;

class BuyButtonClickListener implements View.OnClickListener {

    final WidgetBuyDialogActivity activity;

    BuyButtonClickListener (WidgetBuyDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (AppEnvironment.isLoggedIn())
        {
            // launch website from AuthTokenTask onPostExecute
            new AuthTokenTask(this.activity, this.activity.activity).execute();
        }
        else
        {
            // launch startup activity clearing the back stack
            Intent launchNextActivity = new Intent(activity.activity, StartupActivity.class);
            // Together these flags start StartupActivity as the root of a fresh task and discard
            // the old back stack. The hosting activity is finished too.
            launchNextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            this.activity.activity.startActivity(launchNextActivity);
            this.activity.activity.finish();
        }
    }
}
