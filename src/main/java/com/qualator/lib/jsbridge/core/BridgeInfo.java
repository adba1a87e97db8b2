/*
 * Holds the bridge version and builds the user agent token "KDBridge/1.0" from it.
 */
package com.qualator.lib.jsbridge.core;

/**
 * What the bridge tells pages about itself.
 */
public class BridgeInfo {

    public static final String VERSION = "1.0";

    /** The user agent token by which a page knows it can use the bridge. */
    public static String getUserAgent() {
        return "KDBridge/" + VERSION;
    }
}
