/*
 * Time units from seconds to hours, each with an integer code and a plural string resource.
 * getQuantityText picks the plural form for a count, and fromValue looks up a unit by code,
 * returning null when none matches.
 */
package com.valrovel.enumerator;

import android.content.Context;
import android.content.res.Resources;

import com.fendeno.R;

public enum TimeUnitType {

    SECONDS(0, R.plurals.seconds),
    MINUTES(1, R.plurals.minutes),
    HOURS(2, R.plurals.hours);

    private int value;
    private int pluralRes;

    TimeUnitType(int value, int pluralRes) {
        this.value = value;
        this.pluralRes = pluralRes;
    }

    public int getValue() {
        return value;
    }

    /**
     * The count only selects the plural form; no format arguments are passed, so the stored text
     * comes back as is, e.g. the "one" form for 1.
     */
    public String getQuantityText(Context context, int value) {
        Resources resources = context.getResources();
        return resources.getQuantityString(pluralRes, value);
    }

    public static TimeUnitType fromValue(int value) {

        TimeUnitType result = null;
        TimeUnitType[] items = values();

        for (TimeUnitType item : items) {

            if (item.getValue() == value) {

                result = item;
                break;
            }

        }

        return result;

    }

    /**
     * Wraps the hours label for timeValue in a one-element array.
     */
    public static String[] getHoursLabels(Context context, int timeValue) {

        String hoursText = HOURS.getQuantityText(context, timeValue);

        return new String[] {hoursText};

    }

}
