/* Stand-in for Xiaomi MiPush SDK (not served): one message as the SDK hands it to the app. */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;
    private final boolean notified;

    public MiPushMessage(String content, boolean notified) {
        this.content = content;
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    public boolean isNotified() {
        return notified;
    }
}
