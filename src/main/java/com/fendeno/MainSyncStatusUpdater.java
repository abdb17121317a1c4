/*
 * Runnable that shows the main activity's progress indicator only when an account is selected, its
 * sync is active and the network is available; otherwise it hides the indicator.
 */
package com.fendeno;

import android.accounts.Account;
import android.content.ContentResolver;

import com.valrovel.helpers.AppEnvironment;

class MainSyncStatusUpdater
    implements Runnable
{

    final MainActivity activity;

    MainSyncStatusUpdater(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public void run()
    {
        Account account = activity.accountHelper.getSelectedAccount();
        if(account != null)
        {
            // The sync state is read for the "com.valrovel" authority.
            boolean flag = ContentResolver.isSyncActive(account, "com.valrovel");
            // Without a network the indicator is hidden even when a sync is reported active.
            if(AppEnvironment.isNetworkAvailable())
                activity.setProgressVisible(flag);
            else
                activity.setProgressVisible(false);
        } else
        {
            // With no selected account there is no sync to show, so progress is hidden.
            activity.setProgressVisible(false);
        }
    }
}
