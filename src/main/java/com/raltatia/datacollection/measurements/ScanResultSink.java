package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.device.CellRecord;
import com.raltatia.datacollection.measurements.device.WifiScanRecord;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.system.SqlHelper;

import java.util.List;

/**
 * Store of scan results, one row per scanned access point (table wifi_scan) or cell (table cell_scan), kept apart
 * from the measurement rows; the upload reads wifi_scan from here.
 */
public final class ScanResultSink {
    public static SQLiteDatabase database;
    private static final ScanResultSink instance = new ScanResultSink();

    private ScanResultSink() {
    }

    public static ScanResultSink getInstance() {
        return instance;
    }

    public static synchronized void ensureOpen() {
        if (database != null && database.isOpen()) {
            return;
        }
        database = new SQLiteOpenHelper(AppContext.context, "scan_results", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table wifi_scan (_id integer primary key autoincrement, name TEXT, "
                        + SqlHelper.buildColumnDefinitions(WifiScanRecord.WifiField.values(), SqlHelper.AlterMode.plain) + ")");
                db.execSQL("create table cell_scan (_id integer primary key autoincrement, name TEXT, "
                        + SqlHelper.buildColumnDefinitions(CellRecord.CellField.values(), SqlHelper.AlterMode.plain) + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** Stores each record in the table of its kind. */
    public void submit(List<ValueSerializer> records) {
        ensureOpen();
        for (ValueSerializer record : records) {
            database.insert(record instanceof WifiScanRecord ? "wifi_scan" : "cell_scan", null, record.fillValues(new ContentValues()));
        }
    }
}
