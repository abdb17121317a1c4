/*
 * Date ranges for the dates list (today, tomorrow, week), each with an integer code and a title
 * string resource read through a Context. fromValue scans the constants for a matching code and
 * returns null when none matches.
 */
package com.valrovel.enumerator;

import android.content.Context;

import com.fendeno.R;

public enum DatesListType {

    TODAY(0, R.string.today),
    TOMORROW(1, R.string.tomorrow),
    WEEK(2, R.string.week);

    private int value;
    private int titleRes;

    DatesListType(int value, int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }

    public int getValue() {
        return value;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public static DatesListType fromValue(int value) {

        DatesListType result = null;
        DatesListType[] items = values();

        for (DatesListType item : items) {

            if (item.getValue() == value) {

                result = item;
                break;
            }

        }

        return result;

    }

}
