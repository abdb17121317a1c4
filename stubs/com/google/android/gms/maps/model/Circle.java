package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a circle on the Maps API's map (the map is a renderer): it draws nothing and only
 * leaves the map when removed.
 */
public class Circle {

    private final List<Object> shapes;

    public Circle(List<Object> shapes, CircleOptions options) {
        this.shapes = shapes;
    }

    public void setRadius(double radius) {
    }

    public void remove() {
        shapes.remove(this);
    }
}
