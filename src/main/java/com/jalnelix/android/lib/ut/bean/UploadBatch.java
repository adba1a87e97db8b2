/*
 * Default batch size: 16 events on Wi-Fi and 8 on any other network.
 */
package com.jalnelix.android.lib.ut.bean;

/**
 * How many events go in one upload when the online settings do not say.
 */
public final class UploadBatch {

    public static int getDefaultSize(boolean wifi) {
        return wifi ? 16 : 8;
    }
}
