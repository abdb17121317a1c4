package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' location client (a device service). It connects at once, answers
 * the last location from Android's LocationManager, and keeps the registered geofences with their
 * PendingIntents on this device; enterRegion and move are the device's side, reporting a transition
 * into or out of a place through those PendingIntents.
 */
public class LocationClient {

    private static final String EXTRA_ERROR = "geofence_error";
    private static final String EXTRA_TRANSITION = "geofence_transition";
    private static final String EXTRA_GEOFENCES = "geofence_ids";

    private static final Map<String, Geofence> geofences = new LinkedHashMap<String, Geofence>();
    private static final Map<String, PendingIntent> intents = new LinkedHashMap<String, PendingIntent>();

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        connected = true;
        // Play services reports the connection later, from the main looper, not inside connect().
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void addGeofences(List<Geofence> list, PendingIntent pendingIntent) {
        if (!connected) {
            throw new IllegalStateException("Not connected");
        }
        synchronized (geofences) {
            for (Geofence geofence : list) {
                geofences.put(geofence.getRequestId(), geofence);
                intents.put(geofence.getRequestId(), pendingIntent);
            }
        }
    }

    public void removeGeofences(List<String> requestIds) {
        if (!connected) {
            throw new IllegalStateException("Not connected");
        }
        synchronized (geofences) {
            for (String id : requestIds) {
                geofences.remove(id);
                intents.remove(id);
            }
        }
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> list = new ArrayList<Geofence>();
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCES);
        if (ids != null) {
            for (String id : ids) {
                list.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return list;
    }

    /**
     * The device arrives at the given point from no point (NaN, inside no geofence): each registered
     * geofence that contains it and watches entering reports the transition. Returns the ids reported.
     */
    public static List<String> enterRegion(Context context, double latitude, double longitude) {
        return move(context, Double.NaN, Double.NaN, latitude, longitude);
    }

    /**
     * The device moves from one point to another: each registered geofence that contains only the
     * second point and watches entering, or only the first and watches leaving, reports that
     * transition through its PendingIntent. Returns the ids reported.
     */
    public static List<String> move(Context context, double fromLatitude, double fromLongitude,
                                    double toLatitude, double toLongitude) {
        List<String> reported = new ArrayList<String>();
        synchronized (geofences) {
            for (Geofence geofence : geofences.values()) {
                float[] from = new float[1];
                float[] to = new float[1];
                Location.distanceBetween(fromLatitude, fromLongitude, geofence.latitude, geofence.longitude, from);
                Location.distanceBetween(toLatitude, toLongitude, geofence.latitude, geofence.longitude, to);
                boolean inside = to[0] <= geofence.radius;
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((geofence.getTransitionTypes() & transition) != 0 && inside != from[0] <= geofence.radius) {
                    Intent fill = new Intent();
                    fill.putExtra(EXTRA_TRANSITION, transition);
                    fill.putExtra(EXTRA_GEOFENCES, new String[]{geofence.getRequestId()});
                    try {
                        intents.get(geofence.getRequestId()).send(context, 0, fill);
                    } catch (PendingIntent.CanceledException e) {
                        continue;
                    }
                    reported.add(geofence.getRequestId());
                }
            }
        }
        return reported;
    }
}
