/*
 * Holds the query parameters of a concise-content URI and splits fitMode out as a typed value;
 * getParams puts it back into the parameter map when the URI is written out.
 */
package com.jalnelix.sword.common.util.skin.content;

import android.net.Uri;

import com.jalnelix.sword.common.util.skin.fitmode.FitMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "system://conciseContent?...": a key's label drawn by the keyboard. The fit mode is kept as a
 * FitMode; the other parameters (colors, font, transform) are kept as written.
 */
public class ConciseContent extends Content {

    private static final String scheme = "system://";
    private static final String host = "conciseContent";
    private static final String path = "";
    private static final String KEY_FIT_MODE = "fitMode";

    /**
     * Holds every parameter except fitMode, in the order read, each as its raw string.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private FitMode fitMode = null;

    static ConciseContent parse(Uri uri) {
        ConciseContent content = new ConciseContent();
        // Each name appears only once, and getQueryParameter returns the first value, so a
        // repeated key keeps only its first occurrence.
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            if (KEY_FIT_MODE.equals(key)) {
                content.fitMode = FitMode.parse(value);
            } else {
                content.values.put(key, value);
            }
        }
        return content;
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getPath() {
        return path;
    }

    public FitMode getFitMode() {
        return fitMode;
    }

    public void setFitMode(FitMode fitMode) {
        this.fitMode = fitMode;
    }

    @Override
    public Map<String, Object> getParams() {
        // Returns a fresh copy on each call, so callers cannot change the stored values. fitMode
        // goes last, so "?fitMode=x&color=y" is written back with color first. When there is no
        // fit mode, the key is left out.
        Map<String, Object> params = new LinkedHashMap<>(values);
        if (fitMode != null) {
            params.put(KEY_FIT_MODE, fitMode);
        }
        return params;
    }
}
