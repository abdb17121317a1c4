/*
 * Receives geofence transition intents delivered by Location Services. An error intent shows a
 * location-off notice and logs the error code. On an enter or exit transition, each triggering
 * geofence's request id is read as an integer task id and passed to the helper's location check,
 * and success is logged. Any other transition type is only logged as an error.
 */
package com.valrovel.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendeno.R;
import com.valrovel.helpers.GeofenceHelper;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.inject.Inject;

import java.util.List;

import roboguice.receiver.RoboBroadcastReceiver;

public class GeofenceReceiver extends RoboBroadcastReceiver{

    @Inject
    GeofenceHelper locationHelper;

    /**
     * Handles incoming intents
     *
     * @param intent The Intent is provided to Location Services (inside a Geofence object)
     *               when a geofence transition occurs; the id of
     *               the Geofence and the relevant Geofence transition are available
     *               from the Intent.
     */
    @Override
    public void handleReceive(Context context, Intent intent) {
        // Error intents carry no usable transition, so they are handled before any transition
        // lookup.
        if( LocationClient.hasError(intent) ){
            locationHelper.showLocationOffNotice();
            int errorCode = LocationClient.getErrorCode(intent);
            Log.e( "valrovel", context.getString(R.string.location_transition_error, errorCode) );
        } else {
            int transition = LocationClient.getGeofenceTransition(intent);
            // Dwell and any other transition value fall to the error branch and trigger no task
            // checks.
            if( transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT ){
                List<Geofence> fences = LocationClient.getTriggeringGeofences(intent);
                for( int i = 0; i < fences.size(); i++ ){
                    Geofence fence = fences.get(i);
                    // Integer.valueOf requires each request id to be a decimal integer string; a
                    // non-numeric id throws NumberFormatException.
                    locationHelper.checkTaskLocation(Integer.valueOf(fence.getRequestId()));
                }
                Log.d("valrovel", "" + context.getString(R.string.location_transition_notification_ok));
            } else {
                String transitionType =
                        context.getString(R.string.location_transition_invalid_type,
                                transition);
                Log.e( "valrovel", transitionType );
            }
        }


    }

}
