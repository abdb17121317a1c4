/*
 * Pairs a list of GeocodeDetailsModel results with a status string.
 */
package com.valrovel.apimodel;

import java.util.ArrayList;

public class GeocodeDetailsResult {
    public ArrayList<GeocodeDetailsModel> results;
    public String status;
}
