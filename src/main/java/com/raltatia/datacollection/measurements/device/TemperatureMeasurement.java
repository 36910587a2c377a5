/*
 * Ambient-temperature sensor measurement: it gives SensorMeasurement a new TemperatureRecord and
 * reports the TEMPERATURE type.
 */
package com.raltatia.datacollection.measurements.device;

import android.annotation.TargetApi;
import android.hardware.Sensor;
import android.os.Build;

import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;

public final class TemperatureMeasurement extends SensorMeasurement {

	public TemperatureMeasurement() {
		super(new TemperatureRecord());
	}

	@Override
	public final MeasurementType getType() {
		return MeasurementType.TEMPERATURE;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final int getSensorType() {
		// This sensor type exists from API 14, which matches the annotation.
		return Sensor.TYPE_AMBIENT_TEMPERATURE;
	}

	@Override
	public final int count() {
		return 1000;
	}
}
