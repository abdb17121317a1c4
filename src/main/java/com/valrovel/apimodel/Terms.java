/*
 * Package-private pair of offset and value strings; getTermsValues reads only value.
 */
package com.valrovel.apimodel;

class Terms {

    public String offset;
    public String value;
}
