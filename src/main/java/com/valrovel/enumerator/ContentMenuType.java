/*
 * Three content menu modes, each with a fixed integer code; fromValue scans values() linearly and
 * returns null for a code none of them carries, e.g. 3.
 */
package com.valrovel.enumerator;

public enum ContentMenuType {

    DATES(0),
    LIST(1),
    SHARED(2);

    private int value;

    ContentMenuType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ContentMenuType fromValue(int value) {

        ContentMenuType result = null;
        ContentMenuType[] items = values();

        for (ContentMenuType item : items) {

            if (item.getValue() == value) {

                result = item;
                break;
            }

        }

        return result;

    }

}
