/*
 * Treats a null array and a zero-length one alike as empty.
 */
package com.fenvolin.url;

public class ArrayUtil {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
