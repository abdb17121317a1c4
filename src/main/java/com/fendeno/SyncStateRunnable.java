/*
 * Gets the selected account from the activity's account helper and passes ContentResolver's
 * sync-active state for the "com.valrovel" authority back through setSyncActive; with no account
 * selected it reports false.
 */
package com.fendeno;

import android.accounts.Account;
import android.content.ContentResolver;

/** Reports whether a sync is running for the account. */
class SyncStateRunnable implements java.lang.Runnable {

    final TaskDetailsActivity activity;

    SyncStateRunnable(final TaskDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Account account = activity.mAccountHelper.getSelectedAccount();
        if (account == null) {
            activity.setSyncActive(false);
        } else {
            boolean syncActive = ContentResolver.isSyncActive(
                    account, "com.valrovel");
            activity.setSyncActive(syncActive);
        }
    }
}
