/*
 * Batches geofence removals for one LocationClient connection. removeGeofence queues the id and,
 * if no connection is under way, opens a client; ids queued while it connects ride along.
 * onConnected removes the whole batch, starts a new queue and disconnects. On failure the flag is
 * reset but the ids stay queued until the next call reconnects.
 */
package com.valrovel.geofence;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes geofences from Location Services by request id (the task id as a string).
 */
public class GeofenceRemover implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    @Inject
    private Context mContext;

    /**
     * Ids waiting for the next connection; replaced, not cleared, once handed to the client.
     */
    private List<String> mPendingIds = new ArrayList<String>();
    private LocationClient mLocationClient;
    /**
     * True from connect until the connection succeeds, fails or drops; while true, calls only
     * queue.
     */
    private boolean mInProgress;

    /**
     * Lets a caller reset the flag, for example when a connection never reports back.
     */
    public void setInProgress(boolean inProgress) {
        mInProgress = inProgress;
    }

    public void removeGeofence(String requestId) {
        mPendingIds.add(requestId);
        if (!mInProgress) {
            mInProgress = true;
            mLocationClient = new LocationClient(mContext, this, this);
            mLocationClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationClient.removeGeofences(mPendingIds);
        // A new list rather than clear(), so the list just passed to removeGeofences is not
        // changed afterwards.
        mPendingIds = new ArrayList<String>();
        mInProgress = false;
        mLocationClient.disconnect();
    }

    @Override
    public void onDisconnected() {
        mInProgress = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The queued ids are kept and sent with the next removal's connection.
        mInProgress = false;
    }
}
