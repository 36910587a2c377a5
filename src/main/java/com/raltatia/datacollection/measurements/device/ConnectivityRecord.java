/*
 * Holds one network connection type and turns it into database values and a schedule.
 * setConnectionType stores the type and derives the Wi-Fi flag, and fillValues and convert write
 * each column through getValue. The static helpers give SqlHelper the column list for table
 * creation and upgrades.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

public class ConnectivityRecord implements ValueSerializer, ValueConverter {

	/**
	 * -1 means no type is known until setConnectionType runs, and connected stays null until then.
	 */
	public Integer connectionType = -1;
	public Boolean connected;

	/**
	 * Each constant is one column, and the constant's name is the column name.
	 */
	public enum ConnectivityField implements TableColumn {
		NETWORK_CONNECTION_TYPE(Integer.class);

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

		ConnectivityField(Class type) {
			this.type = type;
			this.sinceVersion = 3000000;
		}
	}

	@Override
	public final ContentValues fillValues(ContentValues values) {
		for (TableColumn field : ConnectivityField.values()) {
			SqlHelper.putValue(values, field.getName(), getValue(field));
		}
		return values;
	}

	@Override
	public final ScheduleType getSchedule() {
		// A null flag gives EMPTY, so a record that was never set carries no Wi-Fi schedule. true
		// gives WIFI_CONNECTED and false gives WIFI_DISCONNECTED.
		return (connected == null) ? ScheduleType.EMPTY : (connected ?
				ScheduleType.WIFI_CONNECTED : ScheduleType.WIFI_DISCONNECTED);
	}

	public static List<String> getColumnChanges(
			int newVersion, int oldVersion, String table, int mode) {
		return SqlHelper.alterTableStatements(newVersion, oldVersion, table, ConnectivityField.values(), mode);
	}

	public static String getColumnDefinitions(int mode) {
		return SqlHelper.buildColumnDefinitions(ConnectivityField.values(), mode);
	}

	@Override
	public final ContentValues convert(ContentValues values, AdParams adParams) {
		for (TableColumn field : ConnectivityField.values()) {
			// Writes the same values as fillValues, but each column name gets adParams.suffix
			// appended.
			SqlHelper.putValue(values, field.getName() + adParams.suffix, getValue(field));
		}
		return values;
	}

	public final void setConnectionType(int newVal) {
		connectionType = newVal;
		// Only TYPE_WIFI counts as connected. TYPE_WIFI gives true, while TYPE_MOBILE or -1 give
		// false.
		connected = connectionType == ConnectivityManager.TYPE_WIFI;
	}

	private Object getValue(TableColumn field) {
		if (field == ConnectivityField.NETWORK_CONNECTION_TYPE) {
			return connectionType;
		}
		// Columns not handled here are written as null.
		return null;
	}
}
