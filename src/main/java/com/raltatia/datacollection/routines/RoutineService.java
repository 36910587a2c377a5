package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.schedules.types.ScheduleType;

/** Triggers the routines tied to a schedule event. */
public final class RoutineService {
    private RoutineService() {
    }

    public static void schedule(ScheduleType event) {
        // The routines tied to events come with the routine runner (issue 10).
    }
}
