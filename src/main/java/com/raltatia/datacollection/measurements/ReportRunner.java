package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.device.ProblemReport;
import com.raltatia.datacollection.measurements.device.TimeMeasurement;

/** Runs a one-shot report (a QoE ProblemReport): stores its row, stamped with the run's time, as a CORE_X_REPORT row. */
public final class ReportRunner {
    private final ProblemReport report;

    public ReportRunner(ProblemReport report) {
        this.report = report;
    }

    /** Stores the report; returns the row id, or -1. */
    public long run(MeasurementConfig config) {
        TimeMeasurement time = new TimeMeasurement();
        time.attach(config);
        ContentValues values = report.fillValues(time.getDataProvider().fillValues(new ContentValues()));
        return MeasurementDatabase.getInstance().insert(ColumnMarkers.MeasurementType.CORE_X_REPORT, values);
    }
}
