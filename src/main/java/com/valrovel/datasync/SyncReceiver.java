/*
 * Turns SyncAdapter broadcasts back into calls on the single SyncListener given at construction.
 * The status extra chooses the callback, and the other extras are used to rebuild the result or
 * the error.
 */
package com.valrovel.datasync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrovel.account.SyncResult2;

import roboguice.receiver.RoboBroadcastReceiver;

public class SyncReceiver extends RoboBroadcastReceiver {
	
	private SyncListener listener;
	
	public SyncReceiver(SyncListener syncListener) {
		super();
		listener = syncListener;
	}

	@Override
	protected void handleReceive(Context context, Intent intent) {
		super.handleReceive(context, intent);
		
		// These keys are the ones SyncAdapter writes into its broadcasts to
		// "com.valrovel.datasync.SyncReceiver".
		Bundle extras = intent.getExtras();
		// A missing status reads as 0, which equals STATUS_SUCCEEDED, so such a broadcast lands in
		// the success branch.
		int syncStatus = extras.getInt(SyncAdapter.EXTRA_SYNC_STATUS);
		int syncMode = extras.getInt(SyncAdapter.EXTRA_SYNC_MODE);
		
		if (syncStatus == SyncAdapter.STATUS_STARTED) {
			dispatchStarted(syncMode);
		}
		else if (syncStatus == SyncAdapter.STATUS_FAILED) {
			dispatchFailed(syncMode, extras);
		}
		else {
			dispatchSucceeded(syncMode, extras);
		}
	}

	private void dispatchStarted(int syncMode) {
		listener.onSyncStarted(syncMode);
	}
	
	private void dispatchSucceeded(int syncMode, Bundle extras) {
		SyncResult2 syncResult2 = new SyncResult2();
		
		// Absent flags read as false, which is what happens when the adapter had no result to
		// send.
		syncResult2.listRefresh = extras.getBoolean("ListRefresh");
		syncResult2.sharedRefresh = extras.getBoolean("SharedRefresh");
		syncResult2.userRefresh = extras.getBoolean("UserRefresh");
		
		listener.onSyncSucceeded(syncMode, syncResult2);
	}
	
	private void dispatchFailed(int syncMode, Bundle extras) {
		Exception errorMessage = (Exception) extras.getSerializable(SyncAdapter.EXTRA_ERROR_MESSAGE);
		listener.onSyncFailed(syncMode, errorMessage);
	}
}
