package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.speedtest.ResultCallback;
import com.raltatia.datacollection.schedules.types.ScheduleType;

import java.io.Serializable;

/**
 * One run's instruction: who asked for it (name), what to run (type), the event that triggered it (null when
 * started by hand), whether scan results are reported and stored, when the run started, and an optional forced
 * timestamp and live-result callback.
 */
public class MeasurementConfig implements Serializable {
    public final String name;
    public final ColumnMarkers.MeasurementType type;
    public final ScheduleType event;
    public final boolean reportResults;
    public final long time = System.currentTimeMillis();
    public long timestamp;
    public transient ResultCallback callback;

    public MeasurementConfig(String name, ColumnMarkers.MeasurementType type, ScheduleType event, boolean reportResults) {
        this.name = name;
        this.type = type;
        this.event = event;
        this.reportResults = reportResults;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "MeasurementConfig[" + name + ", " + type + ", " + event + "]";
    }
}
