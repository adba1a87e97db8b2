package com.jalnelix.sword.common.util.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.jalnelix.sword.common.util.DataUpload;

import java.util.concurrent.TimeUnit;

public class InputUploadJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        // Rescheduling sits in finally, so an upload that throws still books the next run before
        // the exception propagates.
        try {
            DataUpload.getInstance(getContext()).uploadUserDict();
        } finally {
            rescheduleWithBackoff();
        }
        return Job.Result.SUCCESS;
    }

    public static void scheduleUpload() {
        new JobRequest.Builder("input_upload")
                .setExact(10000L)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .build().schedule();
    }

    /**
     * Static, so the backoff restarts from one day whenever the process is recreated.
     */
    private static long retryDelayMillis = TimeUnit.DAYS.toMillis(1);

    private static long maxRetryDelayMillis = TimeUnit.DAYS.toMillis(32);

    // 每次执行后延迟翻倍，超过上限后重置为一天
    private static void rescheduleWithBackoff() {
        // The first reschedule waits 2 days, then 4, 8, 16 and 32. The next doubling gives 64,
        // which is over the cap, so it resets to 1 day.
        retryDelayMillis *= 2;
        if (retryDelayMillis > maxRetryDelayMillis) {
            retryDelayMillis = TimeUnit.DAYS.toMillis(1);
        }
        new JobRequest.Builder("input_upload")
                .setExact(retryDelayMillis)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

}
