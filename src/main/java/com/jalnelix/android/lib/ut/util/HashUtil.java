/*
 * Adds 31 to an object's hashCode, treating null as 0, so null hashes to 31.
 */
package com.jalnelix.android.lib.ut.util;

public class HashUtil {

    public static int hashOf(Object o) {
        int hashCode = o == null ? 0 : o.hashCode();
        return mixHash(hashCode);
    }

    public static int mixHash(int baseHashCode) {
        return 31 + baseHashCode;
    }

}
