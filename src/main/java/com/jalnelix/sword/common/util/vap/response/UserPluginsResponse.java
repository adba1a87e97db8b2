/*
 * Response holder for the plugin list. @Keep keeps it and the nested Plugin class through code
 * shrinking, and both are Serializable, so they can be placed in a Bundle.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The plugins of the seller (or of the market) and how many are new since the last request.
 */
@Keep
public class UserPluginsResponse implements Serializable {
    public List<Plugin> plugins;

    public int newPluginsNum;

    @Keep
    public static class Plugin implements Serializable {
        public Long pid;
        public String name;
        public String iconUrl;
        public String summary;
        public String desc;
        public String url;
        public boolean auth;
        public boolean enable;
        public boolean removable;
        public boolean newPlugin;

        public Plugin() {
        }

        /**
         * Fills only the descriptive fields; auth, enable, removable and newPlugin stay false
         * until they are set.
         */
        public Plugin(String name, String iconUrl, String summary, String desc, String url, Long pid) {
            this.name = name;
            this.iconUrl = iconUrl;
            this.summary = summary;
            this.desc = desc;
            this.url = url;
            this.pid = pid;
        }
    }
}
