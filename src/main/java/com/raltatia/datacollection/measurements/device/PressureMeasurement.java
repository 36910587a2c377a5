/*
 * Binds the generic SensorMeasurement to the pressure sensor, giving it a new PressureData to fill
 * and Sensor.TYPE_PRESSURE as the sensor to read.
 */
package com.raltatia.datacollection.measurements.device;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;

/**
 * Pressure measurement
 */
public final class PressureMeasurement extends SensorMeasurement {
    public PressureMeasurement() {
        super(new PressureData());
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.PRESSURE;
    }

    @Override
    final int getSensorType() {
        return Sensor.TYPE_PRESSURE;
    }

    @Override
    public final int count() {
        return 1000;
    }
}
