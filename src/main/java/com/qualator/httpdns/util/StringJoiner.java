/*
 * Joins strings with a separator between them.
 */
package com.qualator.httpdns.util;

import java.util.List;

public class StringJoiner {

    /**
     * The separator is added only once the builder has text, so an empty first part drops a
     * separator: ["", "b"] joins to "b".
     */
    public static String join(String separator, List<String> parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
