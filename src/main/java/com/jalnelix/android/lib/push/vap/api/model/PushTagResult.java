/*
 * Serializable response model holding one push tag string, filled through its setter.
 */
package com.jalnelix.android.lib.push.vap.api.model;

import java.io.Serializable;

/**
 * The push tag the server gives this user.
 */
public class PushTagResult implements Serializable {
    private String pushTag;

    public String getPushTag() {
        return pushTag;
    }

    public void setPushTag(String pushTag) {
        this.pushTag = pushTag;
    }
}
