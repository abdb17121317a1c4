/*
 * Task repeat intervals from none to yearly, each with an integer code from 0 to 5 and a title
 * string resource read through a Context.
 */
package com.valrovel.enumerator;

import android.content.Context;

import com.fendeno.R;

public enum TaskRepeatType {

    NONE(0, R.string.repeat_none),
    DAY(1, R.string.repeat_day),
    WEEK(2, R.string.repeat_week),
    MONTH(3, R.string.repeat_month),
    QUARTER(4, R.string.repeat_quarter),
    YEAR(5, R.string.repeat_year);

    private int value;
    private int titleRes;

    TaskRepeatType(int value, int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }

    public int getValue() {
        return value;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    /**
     * Scans the constants in order and stops at the first matching code; any code outside 0 to 5
     * gives null, which callers have to handle.
     */
    public static TaskRepeatType fromValue(int value) {

        TaskRepeatType result = null;
        TaskRepeatType[] items = values();

        for (TaskRepeatType item : items) {

            if (item.getValue() == value) {

                result = item;
                break;
            }

        }
        return result;
    }

}
