package com.raltatia.datacollection.measurements;

/** Base of the SDK's measurements: remembers when a measurement delivered its result and lets it be stopped. */
public abstract class BaseMeasurement {
    private volatile long finishedAt;

    /** Called by a measurement when its result is handed out. */
    protected final void onMeasurementFinished() {
        finishedAt = System.currentTimeMillis();
    }

    public final boolean isFinished() {
        return finishedAt != 0;
    }

    public void stop() {
        onMeasurementFinished();
    }
}
