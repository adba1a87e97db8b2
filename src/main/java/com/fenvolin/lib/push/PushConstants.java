/*
 * Holder for shared names that cannot be instantiated; PushType ties each vendor type to a
 * lower-case name, used for example in PushHelper's log.
 */
package com.fenvolin.lib.push;

/**
 * Names shared by the push SDK and its channels.
 */
public final class PushConstants {

    private PushConstants() {
    }

    public enum PushType {
        XIAOMI("xiaomi"),
        GETUI("getui"),
        XINGE("xinge"),
        HW("huawei"),
        MZ("meizu");

        private final String pushName;

        PushType(String pushName) {
            this.pushName = pushName;
        }

        public String getPushName() {
            return pushName;
        }
    }
}
