/*
 * Pairs a single PlaceDetailsModel result with a status string.
 */
package com.valrovel.apimodel;

public class PlaceDetailsResult {

    public PlaceDetailsModel result;
    public String status;
}
