package com.raltatia.datacollection.jobs;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job ids, unique among the jobs still pending: the count starts at the seconds since boot, so a new process starts
 * past the ids an earlier one gave out (unless that one gave more than one a second), and the jobs, not persisted, end at reboot.
 */
public final class JobIds {
    private static final AtomicInteger last = new AtomicInteger((int) (SystemClock.elapsedRealtime() / 1000L));

    private JobIds() {
    }

    public static int nextId() {
        return last.incrementAndGet() & Integer.MAX_VALUE;
    }
}
