/*
 * Widget list themes, each with an integer code and a title string resource; fromValue returns the
 * theme with a matching code, or null.
 */
package com.valrovel.enumerator;

import com.fendeno.R;

public enum WidgetListTheme {

    /**
     * TRANSLUCENT takes the dark colour title and WHITE the light one.
     */
    TRANSLUCENT(0, R.string.color_dark),
    WHITE(1, R.string.color_light);

    private int value;
    private int titleRes;

    WidgetListTheme(int value, int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }

    public int getValue() {
        return value;
    }

    public static WidgetListTheme fromValue(int value) {

        WidgetListTheme result = null;
        WidgetListTheme[] items = values();

        for (WidgetListTheme item : items) {

            if (item.getValue() == value) {

                result = item;
                break;
            }

        }

        return result;

    }

}
