/*
 * Runs on the worker thread of an IntentService, checking DensityUtil.isActive repeatedly for up
 * to 30 seconds, and when the check passes in time it brings GuideActivity to the front.
 * startIfNotRunning starts the service only if ActivityManager does not already list it among the
 * running services.
 */
package com.jalnelix.sword.util;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.sword.ui.activity.GuideActivity;

import java.util.List;

public class AutoBackIntentService extends IntentService {
    public AutoBackIntentService() {
        super(AutoBackIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reference point for the 30,000 ms limit used by both the loop and the timeout check.
        long startTime = System.currentTimeMillis();
        // poll for up to 30 seconds until the check succeeds
        while (!DensityUtil.isActive(this) && System.currentTimeMillis() - startTime < 30 * 1000) {
        }
        // The loop stops once 30,000 ms have passed, but this test needs strictly more, so an
        // elapsed time of exactly 30,000 ms still reaches the launch branch.
        if (System.currentTimeMillis() - startTime > 30 * 1000) {
        } else {
            // NEW_TASK is required to start an activity from a service context, and SINGLE_TOP
            // with CLEAR_TOP reuses an existing GuideActivity instead of stacking a new one.
            Intent startGuide = new Intent(this, GuideActivity.class);
            startGuide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startGuide.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startGuide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startGuide);
            stopSelf();
        }
    }

    public static void startIfNotRunning(Context context) {
        if (!isServiceRunning(context, AutoBackIntentService.class.getName())) {
            Intent intent = new Intent();
            intent.setClass(context, AutoBackIntentService.class);
            context.startService(intent);
        }
    }

    /**
     * Compares the fully qualified class name of each running service, with no cap on how many are
     * listed, and returns false if none match.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo i : serviceList) {
            if (i.service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
