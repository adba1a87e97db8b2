/*
 * Sends the user back to GuideActivity once the input method is detected as enabled. The service
 * polls `AndroidUtils.isInputMethodEnabled` for up to 30 seconds on its worker thread. If the
 * check succeeds in that window, it opens the guide screen. If the window passes first, it opens
 * nothing. `startIfNotRunning` is the entry point. It uses `isServiceRunning` to look up running
 * services by class name, so a second start is skipped while a poll is already running.
 */
package com.jalnelix.sword.host.util;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.host.business.guide.GuideActivity;

/**
 * 输入法启用后自动返回引导页
 */

public class AutoBackIntentService extends IntentService {

    /**
     * Polling window in milliseconds: 30 * 1000 = 30 000 ms.
     */
    private static final long DURATION = 30 * 1000;

    public AutoBackIntentService() {
        super(AutoBackIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the polling loop below does not block the UI
        // thread.
        long startTime = System.currentTimeMillis();
        boolean enable = false;
        // Checks again with no pause between checks, and stops on the first true result or once 30
        // 000 ms have passed since startTime.
        while (!enable && (System.currentTimeMillis() - startTime < DURATION)) {
            enable = AndroidUtils.isInputMethodEnabled(this);
        }
        // Reads the clock again; the activity is started only when the loop ended within the
        // window.
        if (System.currentTimeMillis() - startTime <= DURATION) {
            Intent guideIntent = new Intent(this, GuideActivity.class);
            // NEW_TASK is needed because the activity is started from a service rather than from
            // an activity context.
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TOP together with SINGLE_TOP reuses a GuideActivity already in the task and
            // removes the activities above it, rather than stacking a new copy.
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(guideIntent);
            stopSelf();
        }
    }

    public static void startIfNotRunning(Context context) {
        if (!isServiceRunning(context, AutoBackIntentService.class.getName())) {
            Intent backIntent = new Intent();
            backIntent.setClass(context, AutoBackIntentService.class);
            context.startService(backIntent);
        }
    }

    /**
     * Matches on the fully qualified class name from `RunningServiceInfo.service`, so
     * `serviceName` must be the value returned by `getName()`, not `getSimpleName()`.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
