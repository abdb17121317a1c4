package com.valrovel.apimodel;

/**
 * One place of a text search result: its name, with the geometry of a place details result.
 */
public class PlaceTextSearchModel extends PlaceDetailsModel {
    public String name;
}
