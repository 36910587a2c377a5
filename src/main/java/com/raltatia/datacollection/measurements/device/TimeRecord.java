/*
 * Holds one time stamp and writes it as the TIME column. fillValues uses the plain column name and
 * convert appends adParams.suffix. The static helpers give SqlHelper the column list for table
 * creation and upgrades, and the schedule is always EMPTY.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.sql.Time;
import java.util.List;

public class TimeRecord implements ValueSerializer, ValueConverter {

	/**
	 * Milliseconds, as set by TimeMeasurement. getValue returns this long for the TIME column,
	 * whose declared type is java.sql.Time.
	 */
	public long timestamp;

	public enum TimeField implements TableColumn {
		TIME(Time.class);

		final Class type;
		final int sinceVersion;

		@Override
		public final String getName() {
			return name();
		}

		@Override
		public final Class getType() {
			return type;
		}

		@Override
		public final int getSinceVersion() {
			return sinceVersion;
		}

		TimeField(Class type) {
			this.type = type;
			this.sinceVersion = 3000000;
		}
	}

	@Override
	public final ContentValues fillValues(ContentValues values) {
		for (TableColumn field : TimeField.values()) {
			SqlHelper.putValue(values, field.getName(), getValue(field));
		}
		return values;
	}

	@Override
	public final ContentValues convert(ContentValues values, AdParams adParams) {
		for (TableColumn field : TimeField.values()) {
			// With a suffix, the value goes under TIME plus that suffix instead of the plain name
			// that fillValues uses.
			SqlHelper.putValue(values, field.getName() + adParams.suffix, getValue(field));
		}
		return values;
	}

	@Override
	public final ScheduleType getSchedule() {
		return ScheduleType.EMPTY;
	}

	public static List<String> getColumnChanges(
			int newVersion, int oldVersion, String table, int mode) {
		return SqlHelper.alterTableStatements(newVersion, oldVersion, table, TimeField.values(), mode);
	}

	public static String getColumnDefinitions(int mode) {
		return SqlHelper.buildColumnDefinitions(TimeField.values(), mode);
	}

	private Object getValue(TableColumn field) {
		if (field == TimeField.TIME) {
			return timestamp;
		}
		// Any other column is written as null.
		return null;
	}
}
