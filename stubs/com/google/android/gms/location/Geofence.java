/*
 * Unlike Play services, whose builder throws when a field is unset, this stub's build() checks
 * nothing, ignores the expiration duration and returns one shared object.
 */
package com.google.android.gms.location;

/**
 * Stand-in for Play services' geofence (a device service): a circular region with a request id
 * and the transitions it reports.
 */
public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private String requestId;
    private int transitionTypes;
    double latitude;
    double longitude;
    float radius;

    public String getRequestId() {
        return requestId;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public static final class Builder {
        private final Geofence geofence = new Geofence();

        public Builder setRequestId(String requestId) {
            geofence.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            geofence.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            geofence.latitude = latitude;
            geofence.longitude = longitude;
            geofence.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Geofence build() {
            return geofence;
        }
    }
}
