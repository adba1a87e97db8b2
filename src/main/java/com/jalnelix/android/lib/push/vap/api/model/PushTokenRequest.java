/*
 * Serializable request model: a list of per-channel entries, each holding a token, a channel type
 * code and a status code.
 */
package com.jalnelix.android.lib.push.vap.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * The push channels of this device with their tokens and enabled states.
 */
public class PushTokenRequest implements Serializable {
    /**
     * Null until it is set; this class adds no entries itself.
     */
    private List<PushType> pushTypes;

    public List<PushType> getPushTypes() {
        return pushTypes;
    }

    public void setPushTypes(List<PushType> pushTypes) {
        this.pushTypes = pushTypes;
    }

    /**
     * One channel entry; pushType and pushStatus are integer codes set by the sender and not
     * interpreted here.
     */
    public static class PushType implements Serializable {
        private String token;
        private int pushType;
        private int pushStatus;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getPushType() {
            return pushType;
        }

        public void setPushType(int pushType) {
            this.pushType = pushType;
        }

        public int getPushStatus() {
            return pushStatus;
        }

        public void setPushStatus(int pushStatus) {
            this.pushStatus = pushStatus;
        }
    }
}
