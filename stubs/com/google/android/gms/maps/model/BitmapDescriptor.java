package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's marker image (the map is a renderer): nothing is drawn.
 */
public class BitmapDescriptor {
}
