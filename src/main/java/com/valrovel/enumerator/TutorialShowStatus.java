/*
 * Tutorial display states SHOW, DO_NOT_SHOW and HIDE, with codes 0, 1 and 2.
 */
package com.valrovel.enumerator;

public enum TutorialShowStatus {

    SHOW(0),
    DO_NOT_SHOW(1),
    HIDE(2);

    private int value;

    TutorialShowStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
