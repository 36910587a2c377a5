package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.device.ProblemReport;
import com.raltatia.datacollection.measurements.device.TimeMeasurement;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.interfaces.MeasurementDatabaseProvider;
import com.raltatia.datacollection.system.SqlHelper;

/** Runs a one-shot report (a QoE ProblemReport): stores its row, stamped with the run's time, in the `report` table. */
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
        return ReportStore.getInstance().getDatabase().insert(ReportStore.TABLE, null, values);
    }

    /** The store of report rows (database "raltatia_reports", table "report"), kept for the upload of CORE_X_REPORT. */
    public static final class ReportStore extends SQLiteOpenHelper implements MeasurementDatabaseProvider {
        public static final String TABLE = "report";
        private static final int VERSION = 3031000;
        private static ReportStore instance;

        private ReportStore() {
            super(AppContext.context, "raltatia_reports", null, VERSION);
        }

        public static synchronized ReportStore getInstance() {
            if (instance == null) {
                instance = new ReportStore();
            }
            return instance;
        }

        @Override
        public SQLiteDatabase getDatabase() {
            return getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + SqlHelper.buildColumnDefinitions(TimeRecord.TimeField.values(), SqlHelper.AlterMode.plain) + ","
                    + SqlHelper.buildColumnDefinitions(ProblemReport.ProblemField.values(), SqlHelper.AlterMode.plain) + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String sql : SqlHelper.alterTableStatements(newVersion, oldVersion, TABLE, ProblemReport.ProblemField.values(),
                    SqlHelper.AlterMode.plain)) {
                db.execSQL(sql);
            }
        }
    }
}
