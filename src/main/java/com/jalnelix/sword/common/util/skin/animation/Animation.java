/*
 * Base class for skin animations addressed by a URI string: getUri and toString join the
 * subclass's scheme, host, path and params through Utils.getUri, and parse reads a local file URI
 * back into a CustomAnimation. Both overrides are final, so subclasses only supply the parts.
 */
package com.jalnelix.sword.common.util.skin.animation;

import com.jalnelix.sword.common.util.skin.IUri;
import android.net.Uri;
import com.jalnelix.sword.common.util.skin.util.Utils;

import java.io.Serializable;

public abstract class Animation implements IUri, Serializable {

    /**
     * Query parameter holding the cover flag; CustomAnimation writes its parameter map under the
     * same key.
     */
    protected static final String KEY_COVER = "cover";

    @Override
    public final String getUri() {
        return Utils.getUri(
                getScheme(),
                getHost(),
                getPath(),
                getParams()
        );
    }

    @Override
    public final String toString() {
        return getUri();
    }

    public static Animation parse(String uri) {

        // checks.  判断
        if (uri == null || uri.length() == 0) {
            return null;
        }

        Uri skinUri = Uri.parse(uri);

        // checks.
        String scheme = skinUri.getScheme();
        // The scheme must be exactly "file", compared case-sensitively.
        if (scheme == null || scheme.length() != "file".length() || !scheme.regionMatches(0, "file", 0, "file".length())) {
            return null;
        }

        // checks.
        String host = skinUri.getHost();
        if (host != null && host.length() != 0) {
            return null;
        }

        // checks.
        String path = skinUri.getPath();
        if (path == null || path.length() == 0) {
            return null;
        }

        CustomAnimation animation = new CustomAnimation(path);
        String coverStr = skinUri.getQueryParameter(KEY_COVER);
        // Boolean.parseBoolean yields true only for "true" in any case; any other non-empty value
        // sets cover to false, and an absent or empty value leaves cover unset.
        if (coverStr != null && coverStr.length() > 0) {
            animation.setCover(Boolean.parseBoolean(coverStr));
        }

        return animation;
    }

}
