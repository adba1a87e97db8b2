package com.jalnelix.sword.common.util.job;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.e;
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
        UpdateManager.getInstance().checkUpdate(f());
        return Result.SUCCESS;
    }


    /**
     * 开启延迟job任务一次
     */
    public static void scheduleOnce(final Context context) {
        requestId = new JobRequest.Builder("check_update")
                .a(10000L)
                .a(false)
                .b(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .c(e.a(context))
                .a().y();
    }

    /**
     * 开启定时job任务
     */
    public static void schedulePeriodic(final Context context) {

        // Both interval arguments are in milliseconds: one day and twelve hours. This uses the
        // same tag as scheduleOnce.
        requestId = new JobRequest.Builder("check_update")
                .b(TimeUnit.DAYS.toMillis(1), TimeUnit.HOURS.toMillis(12))
                .a(false)
                .b(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .c(e.a(context))
                .a().y();
    }


}
