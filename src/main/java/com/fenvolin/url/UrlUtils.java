/*
 * Parses URL strings with Android's Uri to get the scheme, the path, the path part of the fragment
 * and key-value parameters. The parameters come from both the query and a query-like section
 * inside the fragment. Parameters are split by hand on "&" and "=", and only exact key=value pairs
 * are kept. For an empty URL, getQueryParams returns an empty map and the other public methods
 * return null.
 */
package com.fenvolin.url;

import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtils {

    private static final String QUERY_SEPERATOR = "?";
    private static final String PARAM_SEPERATOR = "&";
    private static final String PARAM_KEY_EQUAL = "=";
    public static final String DEFAULT_CHARSET = "utf-8";

    public static String getFragmentPath(String url) {
        Uri uri;
        if (!TextUtils.isEmpty(url) && (uri = Uri.parse(url)) != null) {
            String fragment = uri.getFragment();
            String fragmentPath = stripQuery(fragment);
            if(!TextUtils.isEmpty(fragmentPath)){
                return fragmentPath;
            }
        }
        return null;
    }

    public static String getPath(String url) {
        Uri uri;
        if (!TextUtils.isEmpty(url) && (uri = Uri.parse(url)) != null) {
            return uri.getPath();
        }
        return null;
    }

    public static String getScheme(String url) {
        Uri uri;
        if (!TextUtils.isEmpty(url) && (uri = Uri.parse(url)) != null) {
            return uri.getScheme();
        }
        return null;
    }

    public static ArrayMap<String, String> getQueryParams(String url) {
        Uri uri;
        ArrayMap<String, String> maps = new ArrayMap<>();
        if (!TextUtils.isEmpty(url) && (uri = Uri.parse(url)) != null) {
            // Uri.getQuery already returns decoded text, and decoding is switched off here, so
            // nothing is decoded a second time.
            SimpleArrayMap<String, String> queryMaps = parseQueryParams(uri.getQuery(), false);
            if (queryMaps != null) {
                maps.putAll(queryMaps);
            }
            SimpleArrayMap<String, String> fragmentMaps = parseFragmentParams(uri.getFragment(), false);
            if (fragmentMaps != null) {
                maps.putAll(fragmentMaps);
            }
        }
        return maps;
    }

    /**
     * Text that starts with "?" leaves an empty first part, and "?" alone splits into no parts at
     * all, which returns null.
     */
    private static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.contains(QUERY_SEPERATOR)) {
            String[] parts = url.split("\\" + QUERY_SEPERATOR);
            if (parts != null && parts.length > 0) {
                url = parts[0];
            } else {
                return null;
            }
        }
        return url;
    }

    private static SimpleArrayMap<String, String> parseFragmentParams(String fragment, boolean isNeedDecode) {
        SimpleArrayMap<String, String> parameters = null;
        if (!TextUtils.isEmpty(fragment)) {
            // Only the part between the first and second "?" is parsed, e.g. "/f?a=1?b=2" reads
            // just a=1; with no "?" the result is null.
            String[] fragmentParts = fragment.split("\\" + QUERY_SEPERATOR);
            if (fragmentParts != null && fragmentParts.length > 0) {
                if (fragmentParts.length > 1) {
                    parameters = parseQueryParams(fragmentParts[1], isNeedDecode);
                }
            }
        }
        return parameters;
    }

    private static SimpleArrayMap<String, String> parseQueryParams(String query, boolean isNeedDecode) {
        SimpleArrayMap<String, String> parameters = new ArrayMap<String, String>();
        // Returns null rather than an empty map for an empty query; the callers check for null.
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        String[] pairs = query.split(PARAM_SEPERATOR);
        if(ArrayUtil.isEmpty(pairs)){
            return null;
        }
        for (int i = 0; i < pairs.length; i++) {
            // A pair needs exactly two parts, so "a", "a=" (split drops the trailing empty part)
            // and "a=b=c" are skipped, while "=1" stores its value under an empty key.
            String[] pair = pairs[i].split(PARAM_KEY_EQUAL);
            if(ArrayUtil.isEmpty(pair)){
                continue;
            }
            if (pair.length == 2) {
                // Decoding uses UTF-8 and applies only to values; keys are stored as given.
                if (isNeedDecode) {
                    try {
                        parameters.put(pair[0], URLDecoder.decode(pair[1], DEFAULT_CHARSET));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    parameters.put(pair[0], pair[1]);
                }
            }
        }
        return parameters;
    }
}
