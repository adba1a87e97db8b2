/*
 * Contract each vendor channel implements: register, keep a tag list, and report its vendor type
 * and how its messages are shown.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

/**
 * One push vendor's channel, started by PushSdk.
 */
public interface IPushChannel {

    /**
     * Whether the vendor shows its messages as notifications itself or passes them through.
     */
    enum NotifyType {
        TYPE_NOTIFICATION,
        TYPE_PASS_THROUGH
    }

    void register(Context context);

    void addTags(Context context, List<String> tags);

    void deleteTags(Context context, List<String> tags);

    List<String> getTags(Context context);

    /**
     * Identifies the vendor, for example when the channel marks itself enabled in
     * PushStatusManager.
     */
    PushConstants.PushType getPushType();

    NotifyType getNotifyType();
}
