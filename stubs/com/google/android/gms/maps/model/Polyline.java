package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a line on the Maps API's map (the map is a renderer).
 */
public class Polyline {

    private final List<Object> shapes;
    private final List<LatLng> points;

    public Polyline(List<Object> shapes, PolylineOptions options) {
        this.shapes = shapes;
        this.points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        shapes.remove(this);
    }
}
