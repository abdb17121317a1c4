/*
 * Declares geofence work for tasks: rechecking a task after a location trigger, warning that
 * location is off, and building geofences from a task or from raw coordinates.
 */
package com.valrovel.helpers;

import com.valrovel.enumerator.LocationNotificationType;
import com.valrovel.model.SharedTask;
import com.google.android.gms.location.Geofence;

public interface GeofenceHelper {
    void checkTaskLocation(int taskId);

    void showLocationOffNotice();

    Geofence createGeofenceForTask(SharedTask item);

    Geofence createGeofence(LocationNotificationType locationNotificationType, String id,
                            double locationLatitude, double locationLongitude,
                            double locationRadius);
}
