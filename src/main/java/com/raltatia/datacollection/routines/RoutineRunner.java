package com.raltatia.datacollection.routines;

import android.content.Context;

/** Runs one collection routine (its measurements, then storing their rows). */
public final class RoutineRunner {
    private static final RoutineRunner INSTANCE = new RoutineRunner();

    private RoutineRunner() {
    }

    public static RoutineRunner getInstance() {
        return INSTANCE;
    }

    public void run(Context context, int routineId) {
        // The routine runner itself comes with issue 10.
    }
}
