package com.raltatia.datacollection.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Schedules routine jobs through JobScheduler, keeping at most one pending job per routine id. */
@TargetApi(value = Build.VERSION_CODES.O)
public final class JobScheduling {
    private JobScheduling() {
    }

    /** Cancels the pending jobs that repeat an earlier pending job's routine. */
    public static void check(JobScheduler scheduler) {
        List<JobInfo> kept = new ArrayList<>();
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (findSame(kept, pending) != null) {
                scheduler.cancel(pending.getId());
            } else {
                kept.add(pending);
            }
        }
    }

    /** Schedules the job unless a job for the same routine is already pending; the callback gets the pending job. */
    public static void schedule(JobInfo job, JobScheduler scheduler, JobCallback callback) {
        JobInfo pending = findSame(scheduler.getAllPendingJobs(), job);
        if (pending != null) {
            callback.onResult(pending, JobScheduler.RESULT_SUCCESS);
            return;
        }
        int result;
        try {
            result = scheduler.schedule(job);
        } catch (IllegalStateException | IllegalArgumentException tooManyOrInvalid) {
            result = JobScheduler.RESULT_FAILURE;
        }
        callback.onResult(job, result);
    }

    private static JobInfo findSame(List<JobInfo> jobs, JobInfo job) {
        for (JobInfo other : jobs) {
            if (other.getService().equals(job.getService())
                    && CollectionRoutineJobService.isSameRoutine(other.getExtras(), job.getExtras())) {
                return other;
            }
        }
        return null;
    }
}
