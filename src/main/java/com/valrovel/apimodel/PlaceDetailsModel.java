/*
 * Reads a place's coordinates through geometry.location; getLat and getLng unbox Double fields, so
 * a null geometry, location or coordinate throws NullPointerException.
 */
package com.valrovel.apimodel;

public class PlaceDetailsModel {

	    public Geometry geometry;

        public double getLat()
        {
            return this.geometry.location.lat;
        }

        public double getLng()
        {
            return this.geometry.location.lng;
        }

	class Geometry {
        public Location location;
	}

	class Location {
		public Double lat;
		public Double lng;
	}
	}
