package com.jalnelix.sword.common.util.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    public AppJobCreator() {
    }

    @Override
    public Job create(String tag) {
        // Tags must match the strings used by the schedule methods. Any other tag yields null.
        switch (tag) {
            case "check_update":
                return new CheckUpdateJob();
            case "input_upload":
                return new InputUploadJob();
            default:
                return null;
        }
    }

}
