/*
 * Holds one place prediction; getTermsValues copies each term's value into a new list, and
 * toString returns the description.
 */
package com.valrovel.apimodel;

import java.util.ArrayList;
import java.util.List;

public class PlaceAutocompleteModel {

    public String description;
    public List<MatchedSubstrings> matched_substrings;
    public String id;
    public String reference;
    public List<Terms> terms;
    public List<String> types;


    /**
     * Keeps the terms' order; throws NullPointerException if terms is null.
     */
    public ArrayList<String> getTermsValues() {
        ArrayList<String> result = new ArrayList<>();

        for(Terms item: this.terms)
            result.add(item.value);

        return result;
    }

    /**
     * Any view that renders items through toString shows the description, or "null" when it is
     * unset.
     */
    @Override
    public String toString() {
        return description;
    }
}
