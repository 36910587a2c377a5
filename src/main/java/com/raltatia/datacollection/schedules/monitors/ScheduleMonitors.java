package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleConditions;
import com.raltatia.datacollection.schedules.types.ScheduleType;

import java.util.EnumMap;
import java.util.Map;

/** Samples the monitored device states ({@link #update()}) and raises an event for each one changed since the last {@link #check()}. */
public final class ScheduleMonitors {
    private static final ScheduleType[] MONITORED = {ScheduleType.WIFI_CONNECTED, ScheduleType.POWER_CONNECTED};
    private static final Map<ScheduleType, Boolean> sampled = new EnumMap<>(ScheduleType.class);
    private static final Map<ScheduleType, Boolean> checked = new EnumMap<>(ScheduleType.class);

    private ScheduleMonitors() {
    }

    public static synchronized void update() {
        for (ScheduleType type : MONITORED) {
            sampled.put(type, ScheduleConditions.isSatisfied(type));
        }
    }

    public static synchronized void check() {
        for (Map.Entry<ScheduleType, Boolean> state : sampled.entrySet()) {
            Boolean before = checked.put(state.getKey(), state.getValue());
            if (before != null && !before.equals(state.getValue())) {
                RoutineService.schedule(state.getValue() ? state.getKey() : state.getKey().complement);
            }
        }
    }
}
