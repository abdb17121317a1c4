/*
 * Declares sync control: requesting, cancelling and resetting sync, enabling, disabling and
 * scheduling periodic sync, setting its interval, and registering the sync adapter. It also covers
 * fetching remote data with archive or query-size flags and running a full sync, each of which
 * returns a SyncResult2.
 */
package com.valrovel.helpers;

import android.content.Context;
import android.content.PeriodicSync;

import java.io.IOException;

import org.json.JSONException;

import com.valrovel.account.SyncResult2;

public interface SyncHelper {
    SyncResult2 getLastSyncResult();

    void cancelSync();

    void disablePeriodicSync(Context context);

    void requestSync();

    void resetSync();

    void enablePeriodicSync(Context context);

    boolean isSyncEnabled();

    void scheduleSync(Context context);

    PeriodicSync getPeriodicSync();

    void setSyncInterval(long interval);

    void registerSyncAdapter(Context mContext);

    void unregisterSyncAdapter(Context context);

    SyncResult2 fetchRemoteData(boolean archive) throws IOException, JSONException;

    SyncResult2 fetchRemoteDataWithFlags(boolean largerQuery, boolean includeArchived) throws IOException, JSONException;

    SyncResult2 performSync();
}
