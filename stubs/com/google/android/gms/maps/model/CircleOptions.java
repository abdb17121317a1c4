package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's circle settings (the map is a renderer): nothing is drawn.
 */
public class CircleOptions {

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
