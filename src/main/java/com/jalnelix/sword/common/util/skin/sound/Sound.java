/*
 * Base for sounds that convert to a URI string and back. Subclasses supply the scheme, host, path
 * and query params, and getUri joins them through Utils.getUri. parse reads a string back into a
 * SystemSound or a CustomSound.
 */
package com.jalnelix.sword.common.util.skin.sound;

import com.jalnelix.sword.common.util.skin.IUri;
import android.net.Uri;
import com.jalnelix.sword.common.util.skin.util.Utils;

import java.io.Serializable;

/**
 * 声音
 */
public abstract class Sound implements IUri, Serializable {

    protected static final String KEY_TYPE = "type";

    @Override
    public final String getUri() {

        return Utils.getUri(getScheme(), getHost(), getPath(), getParams());
    }

    @Override
    public final String toString() {

        return getUri();
    }

    /**
     * Returns null for null or empty input and for any scheme or host it does not recognise; each
     * length check paired with regionMatches amounts to exact, case-sensitive equality.
     */
    public static Sound parse(String uri) {

        Sound sound = null;

        if (uri != null && uri.length() != 0) {

            Uri skinUriEntry = Uri.parse(uri);
            String scheme = skinUriEntry.getScheme();

            if (scheme != null) {

                if (scheme.length() == 6 && scheme.regionMatches(0, "system", 0, 6)) {

                    String host = skinUriEntry.getHost();

                    if (host != null && host.length() == 11 && host.regionMatches(0, "systemSound", 0, 11)) {

                        sound = new SystemSound();
                        String type = skinUriEntry.getQueryParameter(KEY_TYPE);

                        if (type != null && type.length() > 0 && SystemSound.SystemSoundType.contains(type)) {

                            ((SystemSound) sound).setType(SystemSound.SystemSoundType.valueOf(type));
                        }
                    }
                } else if (scheme.length() == 4 && scheme.regionMatches(0, "file", 0, 4)) {

                    String host = skinUriEntry.getHost();

                    if (host != null && host.length() == 0) {

                        String path = skinUriEntry.getPath();

                        if (path != null && path.length() != 0) {

                            sound = new CustomSound(path);
                        }
                    }
                }
            }
        }

        return sound;
    }
}
