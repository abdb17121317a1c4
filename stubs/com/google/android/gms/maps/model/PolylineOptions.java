package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's line settings (the map is a renderer): nothing is drawn.
 */
public class PolylineOptions {

    public PolylineOptions add(LatLng point) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
