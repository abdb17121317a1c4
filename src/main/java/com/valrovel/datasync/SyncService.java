package com.valrovel.datasync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle sync requests.
 * 
 */
public class SyncService extends Service {
	
	// Storage for an instance of the sync adapter
	private static SyncAdapter syncAdapter = null;
	// Object to use as a thread-safe lock
	private static final Object syncAdapterLock = new Object();

	/*
	 * Instantiate the sync adapter object.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		/*
		 * Create the sync adapter as a singleton.
		 */
		synchronized (syncAdapterLock) {
			// Every instance of this service shares one adapter; the static lock stops concurrent
			// onCreate calls from building two.
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	/**
	 * Return an object that allows the system to invoke the sync adapter.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Always set by onCreate, which runs before onBind.
		return syncAdapter.getSyncAdapterBinder();
	}
}
