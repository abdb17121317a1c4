/*
 * Callbacks that SyncReceiver invokes for started, succeeded or failed syncs.
 */
package com.valrovel.datasync;

import com.valrovel.account.SyncResult2;

public interface SyncListener {
	void onSyncStarted(int syncMode);
	void onSyncSucceeded(int syncMode, SyncResult2 result);
	void onSyncFailed(int syncMode, Exception error);
}
