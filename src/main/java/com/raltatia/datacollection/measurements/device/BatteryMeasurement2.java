/*
 * Takes a one-off battery reading. attach fetches the current battery-changed broadcast and hands
 * it to a BatteryRecord, and getDataProvider marks the measurement finished and returns that
 * record.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

public final class BatteryMeasurement2 extends BaseMeasurement implements SimpleMeasurement {

	private BatteryRecord batteryRecord;

	@Override
	public final void attach(MeasurementConfig config) {
		new StringBuilder("perform() called with: instruction = [").append(config).append("]");
		// A fresh record is made on each attach, so getDataProvider never returns values left over
		// from an earlier run.
		batteryRecord = new BatteryRecord();
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for this sticky broadcast subscribes to nothing and simply
		// returns the last battery intent.
		Intent batteryStatus = AppContext.context.registerReceiver(null, batteryFilter);
		batteryRecord.update(batteryStatus);
	}

	@Override
	public final ValueSerializer getDataProvider() {
		onMeasurementFinished();
		return batteryRecord;
	}

	@Override
	public final MeasurementType getType() {
		return MeasurementType.BATTERY;
	}

	@Override
	public final int count() {
		return 0;
	}
}
