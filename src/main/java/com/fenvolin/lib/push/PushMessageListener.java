/*
 * The app's receiver for push events, reached through PushConfig's message listener. Clicks reach
 * it only after PushSdk.start has set that config.
 */
package com.fenvolin.lib.push;

/**
 * Told of each new push message and of clicks on the notifications the vendors show.
 */
public interface PushMessageListener {

    /**
     * @param isNotified true when the message was already shown by the vendor and is to be opened now
     */
    void onMessageArrived(PushConstants.PushType pushType, String content, boolean isNotified);

    void onNotificationClicked(PushConstants.PushType pushType, String content);
}
