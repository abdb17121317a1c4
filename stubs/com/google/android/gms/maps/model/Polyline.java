package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a line on the Maps API's map (the map is a renderer): it draws nothing and only
 * leaves the map when removed.
 */
public class Polyline {

    private final List<Object> shapes;

    public Polyline(List<Object> shapes, PolylineOptions options) {
        this.shapes = shapes;
    }

    public void remove() {
        shapes.remove(this);
    }
}
