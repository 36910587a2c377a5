/*
 * Holds whether Wi-Fi is on and writes it as the WIFI_ON column. It also gives a WIFI_ON, WIFI_OFF
 * or EMPTY schedule. setEnabled on any instance also copies the value into one lazily created
 * shared instance.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public final class WifiState implements ValueSerializer, ValueConverter {

	private static WifiState instance;
	/**
	 * null until setEnabled runs. While it is null, the column is written as null and the schedule
	 * is EMPTY.
	 */
	private Boolean enabled;

	// Shared instance that always holds the most recently set state.
	public static WifiState getInstance() {
		// The shared instance is created on the first call and reused after that.
		if (instance == null) {
			instance = new WifiState();
		}
		return instance;
	}

	public enum WifiStateField implements TableColumn {
		WIFI_ON(Boolean.class);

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

		WifiStateField(Class type) {
			this.type = type;
			this.sinceVersion = 3009000;
		}
	}

	@Override
	public final ContentValues fillValues(ContentValues values) {
		for (TableColumn field : WifiStateField.values()) {
			SqlHelper.putValue(values, field.getName(), getValue(field));
		}
		return values;
	}

	@Override
	public final ScheduleType getSchedule() {
		return (enabled == null) ? ScheduleType.EMPTY :
				(enabled ? ScheduleType.WIFI_ON : ScheduleType.WIFI_OFF);
	}

	@Override
	public final ContentValues convert(ContentValues values, AdParams adParams) {
		for (TableColumn field : WifiStateField.values()) {
			// Writes the same value as fillValues, under the column name plus adParams.suffix.
			SqlHelper.putValue(values, field.getName() + adParams.suffix, getValue(field));
		}
		return values;
	}

	public final void setEnabled(boolean connected) {
		this.enabled = connected;
		// When this is called on the shared instance, both writes hit the same object. On any
		// other instance, both that instance and the shared one get the value.
		getInstance().enabled = connected;
	}

	private Object getValue(TableColumn field) {
		if (field == WifiStateField.WIFI_ON) {
			return enabled;
		}
		return null;
	}
}
