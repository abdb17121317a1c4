package com.fendeno;

import android.accounts.Account;
import android.content.ContentResolver;

/**
 * Shows the member screen's progress item while the account's sync is active.
 */
class SyncStatusRunnable implements Runnable {
	final ListMemberActivity activity;

	SyncStatusRunnable(ListMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Account account = activity.accountHelper.getSelectedAccount();
		if (account == null) {
			activity.setProgressVisible(false);
		} else {
			activity.setProgressVisible(ContentResolver.isSyncActive(account, "com.valrovel"));
		}
	}
}
