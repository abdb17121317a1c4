/*
 * Two notification kinds, each carrying a fixed integer code: OTHER is 1, INVITATION is 2.
 */
package com.valrovel.enumerator;

public enum NotificationType {

    OTHER(1),
    INVITATION(2);

    private int value;

    private NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
