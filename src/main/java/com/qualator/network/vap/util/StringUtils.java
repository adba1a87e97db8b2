/*
 * Null-safe emptiness checks; text made only of whitespace counts as non-empty.
 */
package com.qualator.network.vap.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
