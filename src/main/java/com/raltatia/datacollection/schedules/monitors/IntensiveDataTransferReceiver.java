package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.types.ScheduleType;

/**
 * Tracks whether a heavy transfer (speed or video test) is running, so collection can hold back meanwhile.
 * Told by the broadcasts com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON / _OFF.
 */
public final class IntensiveDataTransferReceiver extends BroadcastReceiver {
    public static final String ACTION_ON = "com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON";
    public static final String ACTION_OFF = "com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF";
    /** A transfer not switched off after this long is taken as ended (its test died before saying so). */
    static final long MAX_DURATION_MS = 10 * 60 * 1000L;

    private static boolean active;
    private static long activeSince;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean on = ACTION_ON.equals(intent.getAction());
        if (!on && !ACTION_OFF.equals(intent.getAction())) {
            return;
        }
        synchronized (IntensiveDataTransferReceiver.class) {
            active = on;
            activeSince = SystemClock.elapsedRealtime();
        }
        RoutineService.schedule(on ? ScheduleType.INTENSIVE_DATA_TRANSFER_ON : ScheduleType.INTENSIVE_DATA_TRANSFER_OFF);
    }

    public static synchronized void updateState() {
        if (active && SystemClock.elapsedRealtime() - activeSince > MAX_DURATION_MS) {
            active = false;
        }
    }

    public static synchronized boolean isActive() {
        return active;
    }
}
