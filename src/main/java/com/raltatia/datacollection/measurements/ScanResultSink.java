package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.device.WifiScanRecord;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

import java.util.List;

/**
 * Store of scan results, one row per scanned access point (table wifi_scan) or cell (table cell_scan) of the measurement
 * database; the upload reads wifi_scan as CORE_X_WIFISCAN.
 */
public final class ScanResultSink {
    private static final ScanResultSink instance = new ScanResultSink();

    private ScanResultSink() {
    }

    public static ScanResultSink getInstance() {
        return instance;
    }

    /** Stores each record in the table of its kind. */
    public void submit(List<ValueSerializer> records) {
        for (ValueSerializer record : records) {
            MeasurementDatabase.getInstance().insert(record instanceof WifiScanRecord ? ColumnMarkers.MeasurementType.WIFI_SCAN
                    : ColumnMarkers.MeasurementType.CELL_SCAN, record.fillValues(new ContentValues()));
        }
    }
}
