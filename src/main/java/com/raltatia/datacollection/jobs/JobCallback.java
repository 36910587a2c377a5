package com.raltatia.datacollection.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.raltatia.datacollection.system.Logger;

/** Result of {@link JobScheduling#schedule}: the job now pending for the routine, and whether the scheduler took it. */
public class JobCallback {
    public void onResult(JobInfo job, int result) {
        if (result != JobScheduler.RESULT_SUCCESS) {
            Logger.warn("JobScheduling", "JobScheduler refused job " + job.getId());
        }
    }
}
