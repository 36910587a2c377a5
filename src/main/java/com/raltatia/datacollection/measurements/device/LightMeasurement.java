package com.raltatia.datacollection.measurements.device;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;

/**
 * Reads the ambient light sensor; values go to the LightData passed to the base class.
 */
public final class LightMeasurement extends SensorMeasurement {
    public LightMeasurement() {
        super(new LightData());
    }

    @Override public MeasurementType getType() {
        return MeasurementType.LIGHT;
    }

    @Override int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }

    @Override public int count() {
        return 1000;
    }
}
