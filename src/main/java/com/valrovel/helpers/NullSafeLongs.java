/*
 * Compares two Longs, treating null as zero, so null equals 0L.
 */
package com.valrovel.helpers;

public class NullSafeLongs {

    public static boolean equalsNullSafe(Long obj1, Long obj2){
        Long long1 = obj1 != null ? obj1 : 0;
        Long long2 = obj2 != null ? obj2 : 0;

        return long1.equals(long2);
    }
}
