/*
 * Binds the generic SensorMeasurement to the proximity sensor, handing it a new ProximityData to
 * fill and Sensor.TYPE_PROXIMITY as the sensor to read.
 */
package com.raltatia.datacollection.measurements.device;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;

/**
 * Proximity measurement
 */
public final class ProximityMeasurement extends SensorMeasurement {
    public ProximityMeasurement() {
        super(new ProximityData());
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.PROXIMITY;
    }

    @Override
    final int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    public final int count() {
        return 1000;
    }
}
