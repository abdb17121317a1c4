/*
 * Shows the sync state of the selected account on the activity: with no account it shows not
 * syncing, otherwise it uses ContentResolver's active-sync flag for the authority.
 */
package com.fendeno;

import android.accounts.Account;
import android.content.ContentResolver;

import com.valrovel.helpers.AppEnvironment;

class SyncStatusRunnable2 implements Runnable {
	final TaskDetailsListActivity activity;

	SyncStatusRunnable2(TaskDetailsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		Account account = activity.accountHelper.getSelectedAccount();
		if (account == null) {

			activity.showSyncState(false);
			return;
		}

		// get syncing status if the account exists
		boolean isSyncActive = ContentResolver.isSyncActive(account,
				"com.valrovel");

		// Without a network the indicator is left unchanged.
		if (AppEnvironment.isNetworkAvailable()) {
			activity.showSyncState(isSyncActive);
		}
	}
}
