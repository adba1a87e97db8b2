/*
 * Subclasses supply the scheme, host, path and parameters, and getUri assembles them. toString
 * returns the same text, and both methods are final so every content prints the same way. The
 * static parse turns text back into the one known subclass.
 */
package com.jalnelix.sword.common.util.skin.content;

import android.net.Uri;

import com.jalnelix.sword.common.util.skin.IUri;
import com.jalnelix.sword.common.util.skin.util.Utils;

import java.io.Serializable;

/**
 * Base of the skin key contents, written as a URI string and read back through parse(), like
 * Background.
 */
public abstract class Content implements IUri, Serializable {

    @Override
    public final String getUri() {
        return Utils.getUri(getScheme(), getHost(), getPath(), getParams());
    }

    @Override
    public final String toString() {
        return getUri();
    }

    /**
     * Reads "system://conciseContent?..."; anything else, null or empty gives null.
     */
    public static Content parse(final String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        Uri skinUri = Uri.parse(uri);
        // Only ConciseContent is recognised; any other scheme or host gives null rather than an
        // error.
        if ("system".equals(skinUri.getScheme()) && "conciseContent".equals(skinUri.getHost())) {
            return ConciseContent.parse(skinUri);
        }
        return null;
    }
}
