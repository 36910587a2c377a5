/*
 * Configures a SensorMeasurement2 for the step-detector sensor. Its delegate is the single
 * StepRecord held in StepRecord.instance, created on the first request and shared by every later
 * caller.
 */
package com.raltatia.datacollection.measurements.device;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;

public final class StepMeasurement extends SensorMeasurement2 implements SimpleMeasurement {

    @Override
    public final MeasurementType getType() {
        return MeasurementType.STEP_OCCURRED;
    }

    @Override
    final Resettable getDelegate() {
        return StepRecord.instance == null ? StepRecord.instance = new StepRecord() : StepRecord.instance;
    }

    @Override
    final int getSensorType() {
        return Sensor.TYPE_STEP_DETECTOR;
    }

    @Override
    public final int count() {
        // Fixed at 2000, the same number StepRecord.reset stores as detectDuration.
        return 2000;
    }
}
