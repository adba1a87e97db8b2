/*
 * Loads typefaces from "file" URIs through a small string-keyed cache and falls back to
 * Typeface.DEFAULT when the item cannot be loaded.
 */
package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.graphics.Typeface;
import android.net.Uri;

import com.jalnelix.android.lib.keyboard.util.Caches;

import java.util.Map;

public class TypefaceCache {
    private static class TypefaceLoader extends Caches.StringCache {
        @Override
        protected Object load(String item) {
            return createTypeface(item);
        }

        protected Typeface createTypeface(String item) {
            Typeface result = null;

            try {
                Uri uri = Uri.parse(item);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                if ("file".equals(scheme)) {
                    String pathname = host + (path == null ? "" : path);
                    result = Typeface.createFromFile(pathname);
                }
            } catch (Exception e) {
                // Do nothing...
            }

            return result != null ? result : Typeface.DEFAULT;
        }

        /**
         * Eviction starts once more than 3 entries are held.
         */
        @Override
        protected boolean shouldEvict(Map cache) {
            return cache.size() > 3;
        }
    }

    private static TypefaceLoader loader = new TypefaceLoader();

    public static Typeface getTypeface(String item) {
        return (Typeface) loader.get(item);
    }
}
