/*
 * Pairs a list of PlaceTextSearchModel results with a status string.
 */
package com.valrovel.apimodel;

import java.util.ArrayList;

public class PlaceTextSearchResult {

    public ArrayList<PlaceTextSearchModel> results;
    public String status;
}
