/*
 * Turns stored measurements and device state into the JSON that the upload code sends.
 * buildPayload streams a gzip-compressed object: its installation key holds device properties, and
 * its reports array holds one object per cursor row, with each column typed by its name and SQLite
 * type. toJson instead builds the daily report in memory, with device properties and environment
 * fields under installation and a single entry of version fields under reports. JSON and I/O
 * exceptions are caught rather than thrown, so partly built output may be returned.
 */
package com.raltatia.datacollection.upload;

import android.Manifest;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.device.PhoneStateRecord;
import com.raltatia.datacollection.measurements.device.DataTrafficRecord;
import com.raltatia.datacollection.measurements.device.HumidityRecord;
import com.raltatia.datacollection.measurements.device.LightData;
import com.raltatia.datacollection.measurements.device.LocationRecord;
import com.raltatia.datacollection.measurements.device.PressureData;
import com.raltatia.datacollection.measurements.device.ServiceStateData;
import com.raltatia.datacollection.measurements.device.SignalStrengthData;
import com.raltatia.datacollection.measurements.device.TemperatureRecord;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.device2.DeviceInfo;
import com.raltatia.datacollection.measurements.device2.EnvironmentInfo;
import com.raltatia.datacollection.measurements.device2.MetadataValues;
import com.raltatia.datacollection.system.AppPreferences;
import com.raltatia.datacollection.system.FileUtil;
import com.raltatia.datacollection.system.StreamCloser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportSerializer {

	/**
	 * Everything written goes through the GZIPOutputStream, so the returned bytes are compressed;
	 * closing it in finally writes the gzip trailer before toByteArray reads the buffer. If an
	 * IOException or JSONException stops the writing, the bytes produced up to that point are
	 * returned as they stand.
	 */
	public static byte[] buildPayload(final Cursor query) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream output = null;

		try {
			output = new GZIPOutputStream(byteArrayOutputStream);

			writeString(output, "{");

				writeString(output, "\"installation\": ");
				// This installation object holds only device properties, unlike toJson, which also
				// adds environment fields.
				writeString(output, buildInstallation().toString());

				writeString(output, ", ");

				writeString(output, "\"reports\": ");
				writeString(output, "[");

				writeRows(query, output);

				writeString(output, "]");
			writeString(output, "}");

		} catch (IOException e) {
		} catch (JSONException e) {
		} finally {
			StreamCloser.closeQuietly(output);
		}

		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Each fragment is encoded with FileUtil.UTF8 before compression. The JSON is assembled as
	 * text fragments rather than as one JSONObject, so only the current row's JSONObject exists at
	 * any time.
	 */
	private static void writeString(GZIPOutputStream gzipOutputStream, String content) throws IOException {
		gzipOutputStream.write(content.getBytes(FileUtil.UTF8));
	}

	/**
	 * Starts from the first row whatever the cursor position was. An empty cursor writes nothing
	 * here, leaving an empty reports array.
	 */
	private static void writeRows(Cursor query, GZIPOutputStream output) throws IOException, JSONException {
		query.moveToFirst();

		while (!query.isAfterLast()) {
			JSONObject row = new JSONObject();

			int colCount = query.getColumnCount();
			for (int i = 0; i < colCount; i++) {
				if (query.getColumnName(i) == null) continue;

				String name = query.getColumnName(i);
				// A value counts as null when SQLite stores NULL or getString yields null. Such
				// columns are written as JSONObject.NULL, so the key is kept.
				boolean isValueNull = query.isNull(i) || query.getString(i) == null;
				if (!isValueNull) {
					// LATITUDE and LONGITUDE are matched by exact name, with no marker suffixes
					// stripped, and written as doubles.
					boolean valueIsDoubleField = query.getColumnName(i).equals("LATITUDE")
						|| query.getColumnName(i).equals("LONGITUDE");

					if (valueIsDoubleField) {
						row.put(name, query.getDouble(i));
					} else {
						String name2 = query.getColumnName(i);

						// Counter, time, cell and accuracy columns are written with getLong
						// whatever their stored type. isColumnNamed lets names that carry a START
						// or END marker suffix match too.
						boolean valueIsLongField = isColumnNamed(name2, LocationRecord.LocationField.LOC_AGE.name()) ||
								isColumnNamed(name2, TimeRecord.TimeField.TIME.name()) ||
								isColumnNamed(name2, PhoneStateRecord.Column.CDMA_LAT.name()) ||
								isColumnNamed(name2, PhoneStateRecord.Column.CDMA_LNG.name()) ||
								isColumnNamed(name2, SignalStrengthData.SignalStrengthField.CDMA_ECIO.name()) ||
								isColumnNamed(name2, SignalStrengthData.SignalStrengthField.CDMA_DBM.name()) ||
								isColumnNamed(name2, ServiceStateData.ServiceStateField.SS_STATE.name()) ||
								isColumnNamed(name2, PhoneStateRecord.Column.CDMA_SYS_ID.name()) ||
								isColumnNamed(name2, PhoneStateRecord.Column.CDMA_NET_ID.name()) ||
								isColumnNamed(name2, PhoneStateRecord.Column.CDMA_BSID.name()) ||
								isColumnNamed(name2, PhoneStateRecord.Column.CS_CDMA_ASU.name()) ||
								isColumnNamed(name2, PhoneStateRecord.Column.CS_CDMA_DBM.name()) ||
								isColumnNamed(name2, PhoneStateRecord.Column.CS_CDMA_ECIO.name()) ||
								isColumnNamed(name2, SignalStrengthData.SignalStrengthField.EVDO_DBM.name()) ||
								isColumnNamed(name2, SignalStrengthData.SignalStrengthField.EVDO_ECIO.name()) ||
								isColumnNamed(name2, SignalStrengthData.SignalStrengthField.EVDO_SNR.name()) ||
								isColumnNamed(name2, SignalStrengthData.SignalStrengthField.GSM_BIT_ERROR_RATE.name()) ||
								isColumnNamed(name2, SignalStrengthData.SignalStrengthField.GSM_SIGNAL_STRENGTH.name()) ||
								isColumnNamed(name2, PressureData.PressureField.PRESSURE_ACC.name()) ||
								isColumnNamed(name2, LightData.SensorType.LIGHT_ACC.name()) ||
								isColumnNamed(name2, HumidityRecord.HumidityField.HUMIDITY_ACC.name()) ||
								isColumnNamed(name2, TemperatureRecord.TemperatureField.TEMPERATURE_ACC.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_TX_BYTES_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_RX_BYTES_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_TX_BYTES_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_RX_BYTES_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_TX_BYTES_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_RX_BYTES_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_TX_BYTES_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_RX_BYTES_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_TX_DROPS_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_TX_PACKETS_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_TX_DROPS_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_TX_PACKETS_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_RX_DROPS_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_RX_PACKETS_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_RX_DROPS_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_DELTA_RX_PACKETS_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_TX_DROPS_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_TX_PACKETS_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_TX_DROPS_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_TX_PACKETS_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_RX_DROPS_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_RX_PACKETS_WIFI.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_RX_DROPS_CELL.name()) ||
								isColumnNamed(name2, DataTrafficRecord.DataTrafficField.DT_TOT_RX_PACKETS_CELL.name());

						if (valueIsLongField) {
							row.put(name, query.getLong(i));
						} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1
								&& query.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
							Float aFloat = Float.valueOf(query
								.getFloat(i));
							// Going through Float.toString keeps the float's short decimal form:
							// 0.1f becomes 0.1 instead of the widened double 0.10000000149011612.
							String s = Float.toString(aFloat);
							double parsed = Double.parseDouble(s);
							row.put(name, parsed);
						} else {
							boolean valueIsInteger = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1
									&& query.getType(i) == Cursor.FIELD_TYPE_INTEGER;

							if (valueIsInteger) {
								row.put(name, query.getLong(i));
							} else {
								String value = query.getString(i);

								row.put(name, value);
							}
						}
					}

				} else {
					row.put(name, JSONObject.NULL);
				}

			}

			String value = row.toString();
			writeString(output, value);

			query.moveToNext();
			// Moving first and checking isAfterLast afterwards places a comma only between rows,
			// never after the last one.
			if (!query.isAfterLast()) {
				writeString(output, ",");
			}
		}
	}

	/**
	 * Builds the reports array for toJson: one object with every MetadataValues version field. A
	 * field whose lookup throws NullPointerException, or whose put throws JSONException, is left
	 * out while the rest are kept.
	 */
	private static JSONArray buildReports() {
		JSONObject entry = new JSONObject();

		MetadataValues.VersionField[] versionFields = MetadataValues.VersionField.values();

		for (MetadataValues.VersionField versionField : versionFields) {
			try {
				entry.put(versionField.name(),
						MetadataValues.getFieldValue(versionField));
			} catch (JSONException e) {
			} catch (NullPointerException e) {
			}
		}

		JSONArray reportsArray = new JSONArray();

		reportsArray.put(entry);

		return reportsArray;
	}

	/**
	 * Collects every DeviceInfo property by its enum name. A JSONException is not caught here; it
	 * propagates to buildPayload, which then stops writing.
	 */
	private static JSONObject buildInstallation() throws JSONException {
		JSONObject deviceInfo = new JSONObject();

		DeviceInfo.DeviceProperty[] properties = DeviceInfo.DeviceProperty.values();

		for (DeviceInfo.DeviceProperty property : properties) {
			deviceInfo.put(property.name(), DeviceInfo.getProperty(property));
		}

		return deviceInfo;
	}

	/**
	 * Builds the report object that DailyReportUpload sends. A JSONException from either put is
	 * swallowed, so the returned object may lack one or both keys.
	 */
	static JSONObject toJson() {
		JSONObject report = new JSONObject();

		try {
			report.put("installation", buildEnvironment());
			report.put("reports", buildReports());
		} catch (JSONException e) {
		}

		return report;
	}

	/**
	 * Merges device properties with environment fields into one object. Each field's failure is
	 * caught on its own, so one bad value drops only that key.
	 */
	private static JSONObject buildEnvironment() {
		JSONObject entry = new JSONObject();

		DeviceInfo.DeviceProperty[] deviceProperties = DeviceInfo.DeviceProperty.values();
		for (DeviceInfo.DeviceProperty deviceProperty : deviceProperties) {
			try {
				entry.put(deviceProperty.name(), DeviceInfo.getProperty(deviceProperty));
			} catch (JSONException e) {
			}
		}

		EnvironmentInfo environmentInfo = new EnvironmentInfo();

		EnvironmentInfo.EnvironmentField[] environmentFields = EnvironmentInfo.EnvironmentField.values();

		for (EnvironmentInfo.EnvironmentField environmentField : environmentFields) {
			try {
				String name = environmentField.name();
				Object value;
				// Fields listed in cachedFields are read as strings from shared preferences under
				// their enum name, defaulting to an empty string, instead of being computed.
				if (environmentInfo.cachedFields.contains(environmentField)) {
					SharedPreferences sharedPreferences = AppPreferences.Holder.INSTANCE.getPrefs();
					value = sharedPreferences
						.getString(environmentField.name(), "");
				} else {

					switch (environmentField) {
						case TOS_NETWORK_NAME:
							// Network names are loaded only while the value is still null, so a
							// single load can serve both network name fields if it fills both.
							if (environmentInfo.networkName == null) {
								environmentInfo.loadNetworkNames();
							}
							value = environmentInfo.networkName;
							break;

						case TOS_NETWORK_NAME_SIM:
							if (environmentInfo.simNetworkName == null) {
								environmentInfo.loadNetworkNames();
							}
							value = environmentInfo.simNetworkName;
							break;

						case TOS_SB_NETWORK_ID:
							value = environmentInfo.getSbNetworkId();
							break;

						case IS_CORE_ENABLED:
							// Feature flags are written as strings through
							// EnvironmentInfo.toStringValue rather than as JSON booleans.
							boolean coreEnabled = ConfigRegistry.getInstance().config
								.isCoreEnabled();
							value = EnvironmentInfo.toStringValue(
								coreEnabled);
							break;

						case IS_SPEED_CELL_ENABLED:
							boolean cellEnabled = ConfigRegistry.getInstance().config
								.isSpeedCellEnabled();
							value = EnvironmentInfo.toStringValue(
								cellEnabled);
							break;

						case IS_SPEED_WIFI_ENABLED:
							boolean wifiEnabled = ConfigRegistry.getInstance().config
								.isSpeedWifiEnabled();
							value = EnvironmentInfo.toStringValue(
								wifiEnabled);
							break;

						case PM_READ_PHONE_STATE:
							value = environmentInfo.getPermissionStatus(
								Manifest.permission.READ_PHONE_STATE);
							break;

						case PM_ACCESS_FINE_LOCATION:
							value = environmentInfo.getPermissionStatus(
								Manifest.permission.ACCESS_FINE_LOCATION);
							break;

						case PM_ACCESS_COARSE_LOCATION:
							value = environmentInfo.getPermissionStatus(
								Manifest.permission.ACCESS_COARSE_LOCATION);
							break;

						case IS_NETWORK_ROAMING:
							value = EnvironmentInfo.toStringValue(
								EnvironmentInfo.isNetworkRoaming());
							break;

						case TOS_LATITUDE:
							// Stays null when no location is available. org.json's put with a null
							// value removes the name, so the key is then absent.
							value = null;

							if (environmentInfo.getLocation() != null) {
								value =
									LocationRecord.getLocation().getLatitude();
							}
							break;

						case TOS_LONGITUDE:
							value = null;

							if (environmentInfo.getLocation() != null) {
								value = LocationRecord.getLocation()
									.getLongitude();
							}
							break;

						default:
							// Any field not handled above gets null and is therefore left out of
							// the object.
							value = null;
					}
				}

				entry.put(name, value);
			} catch (JSONException jsonException) {
			}
		}

		return entry;
	}

	/**
	 * Compares a column name to an enum field name after stripping the START marker suffix and
	 * then the END suffix; for example, a name built as TIME plus the END suffix matches TIME.
	 */
	private static boolean isColumnNamed(String candidate,
										 String requiredColumnName) {
		String withoutStartMarker = stripSuffix(candidate,
			ColumnMarkers.AdParams.START.suffix);
		String cleanColumnName = stripSuffix(withoutStartMarker,
			ColumnMarkers.AdParams.END.suffix);

		return cleanColumnName.equals(requiredColumnName);
	}

	private static String stripSuffix(String input, String suffix) {
		String strippedInput;
		// Anything is removed only when the input ends with the suffix, but then replace removes
		// every occurrence of it, not just the trailing one.
		if (input.endsWith(suffix)) {
			strippedInput = input.replace(suffix, "");
		} else {
			strippedInput = input;
		}
		return strippedInput;
	}

	/**
	 * Reads one long column from the cursor's first and last rows and returns them as {first,
	 * last}. The cursor must hold at least one row and the column must exist, and the cursor is
	 * left on the last row.
	 */
	public static long[] getFirstAndLastLong(Cursor locationCursor,
											 String columnName) {
		locationCursor.moveToFirst();
		long firstItem = locationCursor
			.getLong(locationCursor.getColumnIndex(columnName));

		locationCursor.moveToLast();
		long secondItem = locationCursor
			.getLong(locationCursor.getColumnIndex(columnName));

		return new long[] {
			firstItem, secondItem
		};
	}
}
