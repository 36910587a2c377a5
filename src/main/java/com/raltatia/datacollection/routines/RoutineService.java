package com.raltatia.datacollection.routines;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.jobs.CollectionRoutineJobService;
import com.raltatia.datacollection.schedules.types.ScheduleType;

/** Triggers the routines tied to a schedule event. */
public final class RoutineService {
    private RoutineService() {
    }

    /** While collection is on (a routine is scheduled to repeat), schedules each routine whose "events" name the event. */
    public static void schedule(ScheduleType event) {
        boolean collecting = false;
        for (JobInfo job : AppContext.context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            collecting |= job.isPeriodic();
        }
        for (int id = 0; collecting && id < ConfigRegistry.getInstance().config.getRoutines().length(); id++) {
            if (RoutineRunner.names(RoutineRunner.routine(id), "events").contains(event.name())) {
                CollectionRoutineJobService.schedule(AppContext.context, id);
            }
        }
    }
}
