/*
 * Finds the update-check request the Application booked with android-job's JobManager, checks its
 * period and flex, and then runs it the way PlatformJobService would, through JobProxy.Common,
 * expecting SUCCESS from the app's job creator.
 */
package com.jalnelix.sword.common.util.job;


import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Application books the daily update check with android-job, and the platform's job service
 * runs it through the app's job creator.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateJobTest {

    @Test
    public void applicationSchedulesTheDailyUpdateCheckAndThePlatformRunsIt() {
        JobRequest request = null;
        for (JobRequest booked : JobManager.instance().getAllJobRequestsForTag("check_update")) {
            // Several requests may carry the tag; the one with the highest job id is checked.
            if (request == null || booked.getJobId() > request.getJobId()) {
                request = booked;
            }
        }
        assertNotNull(request);
        assertTrue(request.isPeriodic());
        assertEquals(TimeUnit.DAYS.toMillis(1), request.getIntervalMs());
        // A flex of 12 h within a 24 h period lets the platform run the job at any time in the
        // last 12 hours of each day-long window.
        assertEquals(TimeUnit.HOURS.toMillis(12), request.getFlexMs());

        // setupService creates the service so it can serve as the Context that Common runs the job
        // with.
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
        JobRequest pending = common.getPendingRequest(true, true);
        // SUCCESS shows that the tag was mapped to a job and that the job finished without
        // failing.
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(pending, null));
    }
}
