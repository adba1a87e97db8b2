/*
 * A display-less activity opened by a push notification or a forwarded message. It reads the
 * payload and channel from its extras, passes the parsed data to the callback stored by
 * DefaultPush.init, reports an opened event and finishes at once.
 */
package com.jalnelix.android.lib.push.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.push.PushConstants;
import com.jalnelix.android.lib.push.PushUtReporter;
import com.jalnelix.android.lib.ut.util.JsonUtil;

public class DefaultPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        try {
            String content = intent.getStringExtra("pushContent");
            // valueOf throws for a missing or unknown type name. The catch prints the exception,
            // and nothing is handled.
            PushConstants.PushType type = PushConstants.PushType.valueOf(intent.getStringExtra("pushType"));
            handlePushContent(content, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finish runs in finally, so the activity closes whether or not handling succeeded.
            finish();
        }
    }

    private void handlePushContent(String pushContent, PushConstants.PushType pushType) {
        if (!TextUtils.isEmpty(pushContent)) {
            DefaultPush.PushData pushData = JsonUtil.parse(pushContent, DefaultPush.PushData.class);
            DefaultPush.PushCallback callback = DefaultPush.getCallback();
            // When no callback is set, the opened event is still reported.
            if (callback != null) {
                callback.onPushMessage(this, pushData, pushType);
            }
            // This reports the opened event, 4004, after the callback runs.
            reportPush(pushContent, pushType);
        }
    }

    private void reportPush(String content, PushConstants.PushType pushType) {
        try {
            PushUtReporter.reportPushOpened(pushType, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
