/*
 * Runnable that shows the list activity's progress indicator while a sync is active for the
 * selected account, and hides it when no account is selected or no sync runs.
 */
package com.fendeno;

import android.accounts.Account;
import android.content.ContentResolver;

class NotificationsListSyncRunnable
    implements Runnable
{


    final NotificationsListActivity activity;

    NotificationsListSyncRunnable(NotificationsListActivity notificationslistactivity)
    {
        activity = notificationslistactivity;
    }

    public void run()
    {
        Account account = activity.accountHelper.getSelectedAccount();
        if(account != null)
        {
            // The sync state is read for the "com.valrovel" authority.
            boolean flag = ContentResolver.isSyncActive(account, "com.valrovel");
            // Unlike the main activity's updater, network availability is not checked, so an
            // active sync shows progress even without a network.
            activity.setProgressVisible(flag);
        } else
        {
            activity.setProgressVisible(false);
        }
    }
}
