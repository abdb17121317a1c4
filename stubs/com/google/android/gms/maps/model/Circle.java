package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a circle on the Maps API's map (the map is a renderer): a centre and a radius in
 * meters.
 */
public class Circle {

    private final List<Object> shapes;
    private final LatLng center;
    private double radius;

    public Circle(List<Object> shapes, CircleOptions options) {
        this.shapes = shapes;
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        shapes.remove(this);
    }
}
