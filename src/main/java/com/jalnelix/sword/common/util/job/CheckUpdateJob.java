package com.jalnelix.sword.common.util.job;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.jalnelix.sword.common.util.update.UpdateManager;

import java.util.concurrent.TimeUnit;

/**
 * 检查更新job
 */
public class CheckUpdateJob extends Job {

    /**
     * Holds the id returned by the last schedule call. Each call overwrites it.
     */
    private static int requestId;

    @Override
    protected Result onRunJob(Params params) {
        // Always reports success whatever checkUpdate does.
        UpdateManager.getInstance().checkUpdate(getContext());
        return Result.SUCCESS;
    }


    /**
     * 开启延迟job任务一次
     */
    public static void scheduleOnce(final Context context) {
        requestId = new JobRequest.Builder("check_update")
                .setExact(10000L)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .build().schedule();
    }

    /**
     * 开启定时job任务
     */
    public static void schedulePeriodic(final Context context) {

        // Both interval arguments are in milliseconds: one day and twelve hours. This uses the
        // same tag as scheduleOnce.
        requestId = new JobRequest.Builder("check_update")
                .setPeriodic(TimeUnit.DAYS.toMillis(1), TimeUnit.HOURS.toMillis(12))
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .build().schedule();
    }


}
