/*
 * Sends a GCM receive broadcast whose collapse key is user_sync and takes the service intent the
 * receiver starts. onHandleIntent is then called by hand on a created GcmIntentService. The
 * content resolver's record for the added account and authority must show exactly one sync
 * request, with SyncAdapter.MODE_SHARED as its sync mode.
 */
package com.valrovel.service;

import static com.fendeno.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.valrovel.datasync.SyncAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * A GCM push as Android delivers it: the receiver starts GcmIntentService, which asks for the sync
 * its collapse key names.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmJobTest {

    @Test
    public void pushRequestsTheSyncItsKeyNames() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("ann@example.com", "com.valrovel");
        AccountManager.get(app).addAccountExplicitly(account, null, null);

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.fendeno")
                .putExtra("collapse_key", "user_sync"));
        // Runs the receiver, which starts the service.
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The service is only created, so its intent is handled by calling onHandleIntent
        // directly.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.valrovel");
        assertEquals(1, status.syncRequests);
        assertEquals(SyncAdapter.MODE_SHARED, status.syncExtras.getInt(SyncAdapter.EXTRA_SYNC_MODE));
    }
}
