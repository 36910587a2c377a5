/*
 * Maps a sensor reading's inherited value and accuracy onto the TEMPERATURE and TEMPERATURE_ACC
 * columns. It also hands that column list to SqlHelper for table definitions and upgrades.
 */
package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

public final class TemperatureRecord extends SensorReading {

	public static List<String> getColumnChanges(
			int newVersion, int oldVersion, String table, int mode) {
		return SqlHelper.alterTableStatements(newVersion, oldVersion, table, TemperatureField.values(), mode);
	}

	public static String getColumnDefinitions(int mode) {
		return SqlHelper.buildColumnDefinitions(TemperatureField.values(), mode);
	}

	/**
	 * Each constant names one column, and both columns share one version number.
	 */
	public enum TemperatureField implements TableColumn {
		TEMPERATURE(Float.class),
		TEMPERATURE_ACC(Integer.class);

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

		TemperatureField(Class type) {
			this.type = type;
			this.sinceVersion = 3000000;
		}
	}

	@Override
	final Object getFieldValue(TableColumn field) {
		TemperatureField temperatureField = (TemperatureField) field;
		// The cast assumes only TemperatureField constants are passed in, as getFields supplies
		// them. Any other TableColumn throws ClassCastException.
		switch (temperatureField) {
			case TEMPERATURE:
				return value;
			case TEMPERATURE_ACC:
				return accuracy;
		}
		return null;
	}

	@Override
	final TableColumn[] getFields() {
		return TemperatureField.values();
	}
}
