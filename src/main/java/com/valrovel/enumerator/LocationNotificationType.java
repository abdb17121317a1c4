/*
 * Arriving and leaving location notification kinds, each with a lowercase key and a label string
 * resource.
 */
package com.valrovel.enumerator;

import android.content.Context;

import com.fendeno.R;
import com.valrovel.infrastructure.IOCApplication;

public enum LocationNotificationType {

    ARRIVING("arriving", R.string.location_type_arriving),
    LEAVING("leaving", R.string.location_type_leaving);

    private String key;
    private int labelRes;

    LocationNotificationType(String key, int labelRes) {
        this.key = key;
        this.labelRes = labelRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }

    public String getKey() {
        return key;
    }

    /**
     * Upper-cases the key to match a constant name, so "arriving" gives ARRIVING; an unknown or
     * null key is swallowed by the catch and yields null.
     */
    public static LocationNotificationType fromKey(String key) {

        LocationNotificationType result = null;
        try {

            result = valueOf(key.toUpperCase());

        } catch (Exception ex) {

        }

        return result;

    }

    /**
     * Resolves the label through the application-wide context, so it works where no Context is
     * passed in.
     */
    @Override
    public String toString() {

        return IOCApplication.getAppContext().getString(labelRes);

    }

}
