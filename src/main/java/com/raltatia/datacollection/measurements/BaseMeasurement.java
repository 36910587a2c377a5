package com.raltatia.datacollection.measurements;

/** Base of the SDK's measurements: lets a measurement be stopped. */
public abstract class BaseMeasurement {

    /** Called by a measurement when its result is handed out. */
    protected final void onMeasurementFinished() {
    }

    public void stop() {
        onMeasurementFinished();
    }
}
