package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.device.CellLocationMeasurement2;
import com.raltatia.datacollection.measurements.device.CellScanMeasurement;
import com.raltatia.datacollection.measurements.interfaces.CellScanListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Live cell scans for the UI service: while a listener is registered, every few seconds the serving cell goes to
 * its onValue and a cell scan to its onValues.
 */
final class CellScanner {
    static final long SCAN_INTERVAL_MS = 5000;
    private static Timer timer;

    private CellScanner() {
    }

    static synchronized void start(CellScanListener listener) {
        CellScanMeasurement.listeners.add(listener);
        if (timer == null) {
            timer = new Timer("CellScanner", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    scan();
                }
            }, 0, SCAN_INTERVAL_MS);
        }
    }

    static synchronized void stop(CellScanListener listener) {
        CellScanMeasurement.listeners.remove(listener);
        if (CellScanMeasurement.listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static void scan() {
        MeasurementConfig config = new MeasurementConfig("ui", ColumnMarkers.MeasurementType.CELL_SCAN, null, false);
        CellLocationMeasurement2 servingCell = new CellLocationMeasurement2();
        servingCell.attach(config);
        MeasurementValue value = new MeasurementValue(servingCell.getDataProvider());
        for (CellScanListener listener : CellScanMeasurement.listeners) {
            listener.onValue(value);
        }
        new CellScanMeasurement().attach(config); // hands the scanned cells to the listeners' onValues
    }
}
