package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Play services' connection result (a device service): the services are always
 * present here, so no failure is ever reported and there is no resolution on this device.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    public int getErrorCode() {
        return SUCCESS;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }
}
