/*
 * Package-private pair of length and offset, both kept as strings.
 */
package com.valrovel.apimodel;

class MatchedSubstrings {

    public String length;
    public String offset;
}
