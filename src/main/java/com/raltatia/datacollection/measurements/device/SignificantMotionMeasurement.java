/*
 * Tells SensorMeasurement2 which Android sensor to use, which type to report as, and which shared
 * SignificantMotionData object to use as the delegate.
 */
package com.raltatia.datacollection.measurements.device;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;

public final class SignificantMotionMeasurement extends SensorMeasurement2 {

    @Override
    final Resettable getDelegate() {
        // Both getInstance calls return the same shared object, so the returned delegate carries
        // the 2000 set here.
        SignificantMotionData data = SignificantMotionData.getInstance();
        data.detectDurationMs = 2000;
        return SignificantMotionData.getInstance();
    }

    @Override
    final int getSensorType() {
        return Sensor.TYPE_SIGNIFICANT_MOTION;
    }

    @Override
    public int count() {
        return 2000;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNIFICANT_MOTION;
    }

}
