/*
 * Splits the encoded query of a URL into a key-to-value map, decoding only the values as UTF-8.
 */
package com.jalnelix.android.lib.ut.util;

import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;

import java.net.URLDecoder;
import java.util.HashMap;

public class UrlQueryParser {

    /**
     * Returns null for an empty URL, for a URL with no query, or on any failure, because the map
     * is only assigned after every pair decodes. For "a=1&b=x%20y=z&c" it yields a→"1", b→"x y=z"
     * and c→"". Keys stay encoded, and a repeated key keeps its last value.
     */
    public static HashMap<String, String> parse(String url) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String query = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(query)) {
                    String[] pairs = query.split("&");
                    HashMap<String, String> parsed = new HashMap<>();
                    for (String pair : pairs) {
                        String[] keyValues = pair.split("=", 2);
                        String key = keyValues[0];
                        String value = "";
                        if (keyValues.length > 1) {
                            value = keyValues[1];
                        }
                        parsed.put(key, URLDecoder.decode(value, "UTF-8"));
                    }
                    params = parsed;
                }
            } catch (Exception e) {
                WDUT.logger.error(e.getMessage(), e);
            }
        }
        return params;
    }

}
