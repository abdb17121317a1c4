package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a marker on the Maps API's map (the map is a renderer): it keeps its place and
 * title while it is on the map.
 */
public class Marker {

    private final List<Object> shapes;
    private LatLng position;
    private final String title;

    public Marker(List<Object> shapes, MarkerOptions options) {
        this.shapes = shapes;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
    }

    public void remove() {
        shapes.remove(this);
    }
}
