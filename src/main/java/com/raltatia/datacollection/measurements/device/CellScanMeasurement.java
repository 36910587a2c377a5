/*
 * Collects the cells around the device each time attach runs and hands the list to listeners and,
 * if asked, to the result sink. attach first stores the TelephonyManager and picks an operator
 * code. It then fills a fresh record list through addCells, which reads both from static fields,
 * so attach must run before addCells. The records and the manager are static and shared by every
 * instance, and each attach replaces the list that earlier callers were given.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Context;
import android.os.Build;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ScanResultSink;
import com.raltatia.datacollection.measurements.interfaces.CellScanListener;
import com.raltatia.datacollection.measurements.interfaces.ScanMeasurer;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.permissions.PermissionManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Scans and tracks surrounding cells.
 */
public final class CellScanMeasurement extends BaseMeasurement implements ScanMeasurer {

	/**
	 * Copy-on-write set, so a listener can be added or removed while notifyListeners is iterating,
	 * and adding the same listener twice keeps one entry.
	 */
	public static final Set<CellScanListener> listeners = new CopyOnWriteArraySet<>();
	/**
	 * The same list object goes to listeners and to the sink; a later attach assigns a new list
	 * rather than clearing this one.
	 */
	private static List<ValueSerializer> cellRecords;
	private static TelephonyManager telephonyManager;

    @Override
	public final void attach(MeasurementConfig config) {
		telephonyManager =
			(TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);


		String networkOperator = telephonyManager.getNetworkOperator();
		String simOperator = telephonyManager.getSimOperator();

		// Operator codes shorter than four characters are treated as unknown; e.g. an empty
		// network operator (length 0) falls back to the SIM operator, while "310260" (length 6) is
		// kept.
		if (networkOperator.length() < 4) {
			networkOperator = simOperator;
		}

		cellRecords = new CopyOnWriteArrayList<>();
		// Without location permission the list stays empty, but listeners are still notified and
		// the empty list is still submitted.
		if (PermissionManager.InstanceHolder.getInstance().hasLocationPermission()) {
			try {
				addCells(config, networkOperator);
			} catch (SecurityException ignored) {
			}

		}

		notifyListeners();
		// The measurement is marked finished before the records are submitted, and only when the
		// config asks for reporting.
		if (config.reportResults) {
			ScanResultSink scanResultSink = ScanResultSink.getInstance();
			onMeasurementFinished();
			scanResultSink.submit(cellRecords);
		}
	}

	@java.lang.SuppressWarnings("deprecation")
	private static void addCells(MeasurementConfig config, String networkOperator) {
		List<NeighboringCellInfo> neighboringCellInfos;
		// Below API 23 only neighbouring-cell info is read; from API 23 on, getAllCellInfo is
		// used, and each branch skips a null result.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			neighboringCellInfos = telephonyManager.getNeighboringCellInfo();

			if (neighboringCellInfos != null) {
				for (NeighboringCellInfo cellInfo : neighboringCellInfos) {
					cellRecords.add(new CellRecord(config, cellInfo, networkOperator));
				}
			}
		} else {
			List<android.telephony.CellInfo> cellInfos = telephonyManager.getAllCellInfo();
			if (cellInfos != null) {
				for (android.telephony.CellInfo cellInfo : cellInfos) {
					cellRecords.add(new CellRecord(config, cellInfo, networkOperator));
				}
			}
		}
	}

	@Override
	public final ColumnMarkers.MeasurementType getType() {
		return ColumnMarkers.MeasurementType.CELL_SCAN;
	}

	/**
	 * Reports 0 regardless of how many cells were found.
	 */
	@Override
	public final int count() {
		return 0;
	}

	private static void notifyListeners() {
		for (CellScanListener listener : listeners) {
			listener.onValues(cellRecords);
		}
	}
}
