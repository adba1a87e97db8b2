/*
 * Builds a URI string by joining scheme, host, path and an optional query taken from a map.
 * Returns null when any of the first three is null, or when the path is non-empty and has no
 * leading "/".
 */
package com.jalnelix.sword.common.util.skin.util;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 工具类
 */
public class Utils implements Serializable {

    public static String getUri(String scheme, String host, String path, Map<String, Object> params) {

        String uri = null;

        if (scheme != null && host != null && path != null && (path.length() <= 0 || path.regionMatches(0, "/", 0, 1))) {

            StringBuilder sb = new StringBuilder();

            sb.append(scheme);
            sb.append(host);
            sb.append(path);

            if (params != null && params.size() > 0) {

                sb.append("?");

                Set<String> keySet = params.keySet();

                // Skips entries with a null value, a null or empty key, or an empty value string;
                // values go in as-is without percent-encoding, in the map's iteration order.
                for (String key : keySet) {

                    Object value = params.get(key);

                    if (value != null) {

                        String valueString = value.toString();

                        if (key != null && key.length() > 0 && valueString != null && valueString.length() > 0) {

                            sb.append(key);
                            sb.append("=");
                            sb.append(value);
                            sb.append("&");
                        }
                    }
                }

                // Removes the final "&"; if every entry was skipped, the result still ends in "?".
                if (sb.charAt(sb.length() - 1) == '&') {

                    sb.deleteCharAt(sb.length() - 1);
                }
            }

            uri = sb.toString();
        }

        return uri;
    }
}
