/*
 * Pairs a list of place predictions with a status string.
 */
package com.valrovel.apimodel;

import java.util.ArrayList;

public class PlaceAutocompleteResult {

    public ArrayList<PlaceAutocompleteModel> predictions;
    public String status;
}
