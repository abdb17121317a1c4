/*
 * Holds one result's formatted_address string as a public field.
 */
package com.valrovel.apimodel;

public class GeocodeDetailsModel {
    public String formatted_address;
}
