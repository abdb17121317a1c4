package com.google.android.gms.common;

/**
 * Stand-in for Play services' "not available" error (a device service).
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
