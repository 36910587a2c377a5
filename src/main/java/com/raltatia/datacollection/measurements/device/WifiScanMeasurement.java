/*
 * Runs Wi-Fi scans through one shared instance. attach checks location permission, keeps the
 * config and the WifiManager, and may record the scan time in preferences. When the config asks
 * for results, attach submits them to ScanResultSink one second later. getResults turns the
 * WifiManager's current scan results into WifiScanRecord entries built with the stored config.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ScanResultSink;
import com.raltatia.datacollection.measurements.interfaces.ScanMeasurer;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.system.AppPreferences;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WifiScanMeasurement extends BaseMeasurement implements ScanMeasurer {

	private MeasurementConfig instruction;
	private WifiManager wifiManager;

	/**
	 * Every caller gets the same instance, so instruction and wifiManager hold the values from the
	 * latest attach that passed the permission check.
	 */
	public static WifiScanMeasurement getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static final class SingletonHolder {
		public static final WifiScanMeasurement INSTANCE = new WifiScanMeasurement();
	}

	@Override
	public final void attach(MeasurementConfig config) {
		PermissionManager permissionManager = PermissionManager.InstanceHolder.getInstance();
		if (!permissionManager.hasLocationPermission()) {
			// Without location permission nothing is stored and no report is scheduled, and values
			// from an earlier attach are kept.
			return;
		}

		instruction = config;
		wifiManager = (WifiManager) AppContext.context.getSystemService(Context.WIFI_SERVICE);
		saveScanTime(wifiManager);

		if (instruction.reportResults) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					ScanResultSink.getInstance().submit(getResults());
				}
			}, count());
		}
	}

	public final List<ValueSerializer> getResults() {
		List<ValueSerializer> scanRecords = new CopyOnWriteArrayList<>();
		List<ScanResult> scanResults = null;
		PermissionManager permissionManager = PermissionManager.InstanceHolder.getInstance();

		// Results are read only when canScanWifi allows it, and a SecurityException leaves the
		// list null.
		if (permissionManager.canScanWifi()) {
			try {
				scanResults = wifiManager.getScanResults();
			} catch (SecurityException e) {
				// Scan results are not accessible.
			}
		}

		if (scanResults == null) {
			// With no results an empty list is returned, and onMeasurementFinished is not called.
			return scanRecords;
		}

		for (ScanResult result : scanResults) {
			scanRecords.add(new WifiScanRecord(instruction, result));
		}

		onMeasurementFinished();

		return scanRecords;
	}

	@Override
	public final MeasurementType getType() {
		return MeasurementType.WIFI_SCAN;
	}

	@Override
	public final int count() {
		return 1000;
	}

	static void saveScanTime(WifiManager wifiManager) {
		if (wifiManager == null) {
			return;
		}

		PermissionManager permissionManager = PermissionManager.InstanceHolder.getInstance();
		if (!permissionManager.canScanWifi()) {
			return;
		}

		long currentTime = System.currentTimeMillis();

		// Store the scan time only once the configured interval has passed.
		if (ConfigRegistry.getInstance().config.isWifiScanLimitEnabled()
				&& (currentTime - getLastScanTime()) > ConfigRegistry.getInstance().config.getWifiScanMinInterval()) {
			AppPreferences preferences = AppPreferences.Holder.INSTANCE;
			AppPreferences.getPrefs().edit()
					.putLong("pref_last_wifi_scan_results_time", currentTime)
					.apply();
		}
	}

	static long getLastScanTime() {
		AppPreferences preferences = AppPreferences.Holder.INSTANCE;
		// Returns 0 when no scan time has ever been saved.
		return AppPreferences.getPrefs().getLong("pref_last_wifi_scan_results_time", 0);
	}
}
