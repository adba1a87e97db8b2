package com.jalnelix.sword.common.util.skin.sound;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 系统声音
 */
public class SystemSound extends Sound implements Serializable {

    private final static String scheme = "system://";
    private final static String host = "systemSound";
    private final static String path = "";

    private SystemSoundType type;

    public SystemSound() {
    }

    public SystemSound(SystemSoundType type) {

        if (type == null) {

            throw new IllegalArgumentException("type must not null");
        }

        this.type = type;
    }


    public SystemSoundType getType() {

        return type;
    }


    public void setType(SystemSoundType type) {

        this.type = type;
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

    /**
     * Builds a fresh LinkedHashMap on each call; with no type the map is empty, and Utils.getUri
     * then adds no "?".
     */
    @Override
    public Map<String, Object> getParams() {

        Map<String, Object> params = new LinkedHashMap<String, Object>();

        if (type != null) {

            params.put(KEY_TYPE, type);
        }

        return params;
    }

    public enum SystemSoundType {

        base("base"),
        backspace("backspace"),
        space("space"),
        enter("enter");

        String type = null;

        private SystemSoundType(String type) {

            this.type = type;
        }

        /**
         * Matches the constant name exactly and case-sensitively, and returns false for null, so
         * Sound.parse can call valueOf without an IllegalArgumentException.
         */
        public static boolean contains(String type) {

            boolean contains = false;
            SystemSoundType[] values = values();

            if (values != null) {

                for (SystemSoundType value : values) {

                    if (value.name().equals(type)) {

                        contains = true;
                        break;
                    }
                }
            }

            return contains;
        }

        /**
         * Returns the stored string, which for every constant equals its name, so a value written
         * into a URI passes contains and valueOf again.
         */
        @Override
        public final String toString() {

            return type;
        }
    }
}
