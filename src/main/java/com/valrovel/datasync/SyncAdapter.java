/*
 * Runs background syncs whose kind is chosen by a mode extra, hands the work to an injected
 * SyncHelper, and reports progress as broadcasts with the "com.valrovel.datasync.SyncReceiver"
 * action. Each sync first sends a started broadcast, then one succeeded or one failed broadcast
 * carrying the same mode. The status, mode and error keys defined here are the ones SyncReceiver
 * reads back.
 */
package com.valrovel.datasync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.valrovel.account.SyncResult2;
import com.valrovel.helpers.SyncHelper;
import com.google.inject.Inject;
import com.google.inject.Injector;

import org.apache.http.conn.HttpHostConnectException;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;

/**
 * Define a sync adapter for the app.
 * 
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
	
	public static String EXTRA_ERROR_MESSAGE = "errorMessage";
	public static String EXTRA_SYNC_STATUS = "syncStatus";
	
	public static int STATUS_FAILED = -1;
	public static int STATUS_SUCCEEDED = 0;
	public static int STATUS_STARTED = 1;
	
	public static String EXTRA_SYNC_MODE = "syncMode";
	
	public static int MODE_DEFAULT = 0;
	public static int MODE_LIST = 1;
	public static int MODE_SHARED = 3;

	@Inject
	private SyncHelper mSynchronizeHelper;
	
	/**
	 * Members are injected by hand because this adapter is built with new rather than by the
	 * injector. The context scope is entered only for the injection and is exited in finally even
	 * if injection throws.
	 */
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		Injector injector = RoboGuice.getInjector(context);
		ContextScope scope = injector.getInstance(ContextScope.class);

		// Locking on ContextScope.class keeps any other thread that takes the same lock from
		// entering or leaving the shared scope while this one is inside it.
		synchronized (ContextScope.class) {
			scope.enter(context);
			try {
				injector.injectMembers(this);
			} finally {
				scope.exit(context);
			}
		}
	}
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
        ContentProviderClient provider, SyncResult syncResult) {
		
		// Null extras or a missing key keep the default mode. Any value other than MODE_LIST or
		// MODE_SHARED, such as 2, also takes the default fetch branch below.
		int syncMode = MODE_DEFAULT;
		if (extras != null) {
			syncMode = extras.getInt(EXTRA_SYNC_MODE, MODE_DEFAULT);
		}
		
		broadcastStarted(syncMode);
				
		try {
			SyncResult2 syncResult2 = null;
			if (syncMode == MODE_LIST) {
				syncResult2 = mSynchronizeHelper.performSync();
			}
			else if (syncMode == MODE_SHARED) {
				syncResult2 = mSynchronizeHelper.getLastSyncResult();
			}
			else {
				syncResult2 = mSynchronizeHelper.fetchRemoteData(false);
			}

			
			broadcastSucceeded(syncMode, syncResult2);
		} catch (Exception e) {
			// The connection exception is replaced by a RuntimeException that wraps its cause, or,
			// when there is no cause, by one whose message is "HttpHostConnectException:" followed
			// by the original message.
			if (e instanceof HttpHostConnectException) {
				if (e.getCause() != null) {
					broadcastFailed(syncMode, new RuntimeException(e.getCause()));
				} 
				else {
					broadcastFailed(syncMode, new RuntimeException("HttpHostConnectException:" + e.getMessage()));
				}
			} 
			else {
				broadcastFailed(syncMode, e);
			}
		}
	}
	
	private void broadcastStarted(int syncMode) {
		final Intent intent = new Intent("com.valrovel.datasync.SyncReceiver");
		intent.putExtra(EXTRA_SYNC_MODE, syncMode);
		intent.putExtra(EXTRA_SYNC_STATUS, STATUS_STARTED);
		getContext().sendBroadcast(intent);
	}
	
	private void broadcastSucceeded(int syncMode, SyncResult2 syncResult2) {
		final Intent intent = new Intent("com.valrovel.datasync.SyncReceiver");
		// With a null result no refresh flags are written, and SyncReceiver then reads all three
		// as false.
		if (syncResult2 != null) {
			intent.putExtra("ListRefresh", syncResult2.listRefresh);
			intent.putExtra("SharedRefresh", syncResult2.sharedRefresh);
			intent.putExtra("UserRefresh", syncResult2.userRefresh);
		}
		intent.putExtra(EXTRA_SYNC_MODE, syncMode);
		intent.putExtra(EXTRA_SYNC_STATUS, STATUS_SUCCEEDED);
		getContext().sendBroadcast(intent);
		
		// Intent(String) sets the action and setAction replaces it, so this second broadcast goes
		// out with the notification-bar action and no extras.
		final Intent notificationIntent = new Intent("com.valrovel.receiver.NotificationBarReceiver");
		notificationIntent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
		getContext().sendBroadcast(notificationIntent);
	}
	
	private void broadcastFailed(int syncMode, Exception errorMessage) {
		final Intent intent = new Intent("com.valrovel.datasync.SyncReceiver");
		// The exception travels as a Serializable extra, and SyncReceiver casts it back to
		// Exception.
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		intent.putExtra(EXTRA_SYNC_MODE, syncMode);
		intent.putExtra(EXTRA_SYNC_STATUS, STATUS_FAILED);
		getContext().sendBroadcast(intent);
	}
}
