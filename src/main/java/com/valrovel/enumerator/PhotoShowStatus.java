/*
 * Photo display states with integer codes; ordinal order is the reverse of the codes 2, 1, 0.
 */
package com.valrovel.enumerator;

public enum PhotoShowStatus {

    UPLOAD(2),
    DELETE(1),
    NONE(0);

    private int value;

    PhotoShowStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
