/*
 * Holds the active skin as a static INI document plus its directory path. A SkinConfig is loaded
 * either from a raw resource or from the main.ini of a skin directory. It can be read and edited
 * on its own, and it becomes the active skin only when apply copies its data and path into the
 * static fields and advances the shared notifier. Lookups on either level follow a section's
 * "extends" entry to inherit keys from another section.
 */
package com.jalnelix.android.lib.keyboard.presenter;

import android.content.Context;

import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class SkinUtil {
    /**
     * The active skin data that lookup reads; only SkinConfig.apply replaces it.
     */
    private static Ini ini;
    private static String skinPath = null;
    public static RefreshDispatcher notifier = new RefreshDispatcher();

    public static class SkinConfig {
        private Ini ini = null;
        private String path = null;

        // loads a skin from a raw resource
        public SkinConfig(Context context, int skinId) throws IOException {
            InputStream in = null;
            try {
                ini = new Ini();
                in = context.getResources().openRawResource(skinId);
                ini.load(in);
                // Resource skins carry no directory, so once such a config is applied getSkinPath
                // returns null.
                path = null;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        // loads a skin from the main.ini of a skin directory
        public SkinConfig(String path) throws VersionException, IOException {
            InputStream in = null;
            try {
                ini = new Ini();
                in = new FileInputStream(path + "/main.ini");
                ini.load(in);

                // Integer.valueOf throws NumberFormatException for a non-integer version value;
                // the finally block still closes the stream.
                int absolute = Integer.valueOf(ini.get("VERSION").get("absolute"));
                int relative = Integer.valueOf(ini.get("VERSION").get("relative"));
                // Only major version 2 with a minor version of at least 1 is accepted: 2.1 and 2.7
                // pass, while 2.0 and 3.1 throw VersionException.
                if (absolute != 2 || relative < 1) {
                    throw new VersionException(absolute, relative);
                }
                this.path = path;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        /**
         * A null or empty section or key makes this a no-op.
         */
        public void setValue(String section, String key, String value) {
            if (ini != null && section != null && section.length() != 0 && key != null && key.length() != 0) {
                ini.put(section, key, value);
            }
        }

        /**
         * A null or empty section or key yields null. A key missing from its section is searched
         * for in the section named by that section's "extends" value, repeating until the key is
         * found or a section has no extends.
         */
        public String getValue(String section, String key) {
            if (ini != null && section != null && section.length() != 0 && key != null && key.length() != 0) {
                String value = null;
                if (ini != null) {
                    Profile.Section iniSection = ini.get(section);
                    if (iniSection != null) {
                        value = iniSection.get(key);
                        if (value == null) {
                            value = getValue(iniSection.get("extends"), key);
                        }
                    }
                }
                return value;
            }
            return null;
        }

        /**
         * Publishes this config as the active skin. The notifier is advanced only after both the
         * data and the path are replaced.
         */
        public void apply() {
            SkinUtil.ini = ini;
            SkinUtil.skinPath = path;
            SkinUtil.notifier.advance();
        }
    }

    public static class VersionException extends Exception {
        private String msg;

        public VersionException(int absolute, int relative) {
            msg = "can not apply version \"" + absolute + "." + relative + "\"";
        }

        @Override
        public String toString() {
            return msg;
        }

        @Override
        public String getMessage() {
            return msg;
        }
    }

    public static String getSkinPath() {
        return skinPath;
    }

    /**
     * Runs the same inheritance walk as SkinConfig.getValue, but over the applied skin. If section
     * B lacks the key and extends A, A is searched. Returns null when no skin is applied, the
     * section is missing, or the chain ends.
     */
    public static String lookup(String section, String key) {
        if (section != null && key != null && ini != null) {
            Profile.Section iniSection = ini.get(section);
            if (iniSection != null) {
                String value = iniSection.get(key);
                if (value != null) {
                    return value;
                } else {
                    return lookup(iniSection.get("extends"), key);
                }
            }
        }
        return null;
    }
}
