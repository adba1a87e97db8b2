package com.jalnelix.android.lib.push;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushMessageListener;

public class PushEventForwarder implements PushMessageListener {
    @Override
    public void onMessageArrived(PushConstants.PushType pushType, String content, boolean isNotified) {
        PushUtReporter.reportPushArrived(pushType, content);
    }

    @Override
    public void onNotificationClicked(PushConstants.PushType pushType, String content) {
        // The click callback passes the message content as the push data, so it is
        // parsed as JSON like a message body.
        PushUtReporter.reportPushClicked(pushType, content);
    }
}
