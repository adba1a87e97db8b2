/*
 * Opens the destination of a tapped push message, reports the click and closes itself. onCreate
 * reads the JSON in the "pushContent" extra and the enum name in "pushType". handlePushContent
 * parses the JSON into PushUtils.PushData, passes its p field to UrlRouter.open, then calls
 * reportPush to send the click statistic.
 */
package com.jalnelix.sword.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.push.PushConstants;
import com.jalnelix.android.lib.push.PushStatistics;
import com.jalnelix.android.lib.ut.util.JsonUtils;
import com.jalnelix.sword.util.UrlRouter;

/**
 * 微淘push点击展示Activity
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // PushType.valueOf throws when the "pushType" extra is null or not an enum name; that and
        // any routing error are only logged.
        try {
            // 处理跳转逻辑
            handlePushContent(intent.getStringExtra("pushContent"), PushConstants.PushType.valueOf(intent.getStringExtra("pushType")));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finish sits in finally, so the activity closes on every path, failures included.
            finish();
        }
    }

    /**
     * 点击push处理
     * @param s
     * @param pushType
     */
    private void handlePushContent(String s, PushConstants.PushType pushType) {
        // Null or empty content skips both routing and the click report.
        if (!TextUtils.isEmpty(s)) {
            PushUtils.PushData pushData = JsonUtils.fromJson(s, PushUtils.PushData.class);
            UrlRouter.open(this, pushData.p);
            reportPush(s, pushType);
        }
    }

    /**
     * 上报Push点击
     * @param content
     * @param pushType
     */
    private void reportPush(String content, PushConstants.PushType pushType) {
        try {
            PushStatistics.reportClicked(pushType, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
