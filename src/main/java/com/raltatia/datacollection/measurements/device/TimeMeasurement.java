/*
 * Records a single time stamp. attach stores it in a new TimeRecord, and getDataProvider finishes
 * the measurement and returns that record.
 */
package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

public final class TimeMeasurement extends BaseMeasurement implements SimpleMeasurement {

	private TimeRecord record;

	@Override
	public final void attach(MeasurementConfig config) {
		record = new TimeRecord();
		// A zero or negative config time stamp means none was given, so the current time in
		// milliseconds is used. For example, 0 gives System.currentTimeMillis(), while any
		// positive value is kept as it is.
		record.timestamp = (config.timestamp > 0) ?
				config.timestamp : System.currentTimeMillis();
	}

	@Override
	public final ValueSerializer getDataProvider() {
		onMeasurementFinished();
		return record;
	}

	@Override
	public final MeasurementType getType() {
		return MeasurementType.TIME;
	}

	@Override
	public final int count() {
		return 0;
	}
}
