package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's marker image (the map is a renderer): the bitmap or the drawable
 * resource it was made from.
 */
public class BitmapDescriptor {

    final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
