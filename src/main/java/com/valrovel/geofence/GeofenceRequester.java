/*
 * Batches geofence registrations for one LocationClient connection, the same way GeofenceRemover
 * batches removals. Geofences are queued, a client connects if none is under way and the queue is
 * not empty, and onConnected registers the batch with a broadcast PendingIntent to
 * GeofenceReceiver, then resets the queue and disconnects. A failed connection keeps the queue for
 * the next add.
 */
package com.valrovel.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrovel.receiver.GeofenceReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers geofences with Location Services; their transitions are delivered to GeofenceReceiver.
 */
public class GeofenceRequester implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    @Inject
    private Context mContext;

    private List<Geofence> mPendingGeofences = new ArrayList<Geofence>();
    private LocationClient mLocationClient;
    private boolean mInProgress;

    public void setInProgress(boolean inProgress) {
        mInProgress = inProgress;
    }

    public void addGeofence(Geofence geofence) {
        // Wraps one geofence so the null skip and batching below apply to it as well.
        List<Geofence> geofences = new ArrayList<Geofence>();
        geofences.add(geofence);
        addGeofences(geofences);
    }

    /**
     * Null entries (tasks whose notification type has no transition) are skipped.
     */
    public void addGeofences(List<Geofence> geofences) {
        for (Geofence geofence : geofences) {
            if (geofence != null) {
                mPendingGeofences.add(geofence);
            }
        }
        // A list of nulls, or an empty one, opens no connection.
        if (!mInProgress && !mPendingGeofences.isEmpty()) {
            mInProgress = true;
            mLocationClient = new LocationClient(mContext, this, this);
            mLocationClient.connect();
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so every
     * registered geofence reports to the one receiver.
     */
    static PendingIntent getTransitionPendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationClient.addGeofences(mPendingGeofences, getTransitionPendingIntent(mContext));
        // A new list, so the batch handed to addGeofences is not changed afterwards.
        mPendingGeofences = new ArrayList<Geofence>();
        mInProgress = false;
        mLocationClient.disconnect();
    }

    @Override
    public void onDisconnected() {
        mInProgress = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Pending geofences stay queued and are sent on the next add's connection.
        mInProgress = false;
    }
}
