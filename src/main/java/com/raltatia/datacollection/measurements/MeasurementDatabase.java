package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.MeasurementDatabaseProvider;
import com.raltatia.datacollection.measurements.interfaces.RecordSource;
import com.raltatia.datacollection.measurements.schema.MeasurementTables;
import com.raltatia.datacollection.measurements.schema.SignalTables;
import com.raltatia.datacollection.system.DatabaseProvider;
import com.raltatia.datacollection.system.SqlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's measurement database (raltatia_measurements): a table per stored type (whose recordClass is {@link Source}),
 * named after the type in lower case (battery, wifi_on_off, cell_scan, core_x_report; CORE_X_WIFISCAN is wifi_scan, the
 * Wi-Fi scan results). A table starts with the table helpers' columns and gains a column for each new key of its rows.
 */
public final class MeasurementDatabase extends SQLiteOpenHelper implements MeasurementDatabaseProvider {
    private static final int VERSION = 3031000;
    private static MeasurementDatabase instance;

    private MeasurementDatabase() {
        super(AppContext.context, "raltatia_measurements", null, VERSION);
    }

    public static synchronized MeasurementDatabase getInstance() {
        if (instance == null) {
            instance = new MeasurementDatabase();
        }
        return instance;
    }

    public static String tableOf(MeasurementType type) {
        return (type == MeasurementType.CORE_X_WIFISCAN ? MeasurementType.WIFI_SCAN : type).name().toLowerCase(Locale.US);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, VERSION);
    }

    /** Creates or extends the tables; the table helpers take the code's schema version first, then the installed one. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (MeasurementType type : MeasurementType.values()) {
            if (type.recordClass != Source.class) {
                continue;
            }
            String table = tableOf(type);
            boolean signal = type == MeasurementType.SIGNAL_STRENGTH;
            if (signal && oldVersion == 0) {
                db.execSQL("create table " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            }
            for (String sql : signal ? SignalTables.createTables(newVersion, oldVersion, table, SqlHelper.AlterMode.plain)
                    : MeasurementTables.createTables(newVersion, oldVersion, table, SqlHelper.AlterMode.plain)) {
                db.execSQL(sql);
            }
        }
    }

    /** Writes the row into the type's table, adding the columns the table lacks; returns the row id, or -1. */
    public synchronized long insert(MeasurementType type, ContentValues row) {
        SQLiteDatabase db = getDatabase();
        String table = tableOf(type);
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null); // a cached "select *" can keep old columns
        List<String> columns = new ArrayList<>();
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(1));
        }
        cursor.close();
        for (String column : row.keySet()) {
            if (!columns.contains(column)) {
                db.execSQL("alter table " + table + " add column " + column);
            }
        }
        return db.insert(table, null, row);
    }

    /** Deletes every stored row. */
    public synchronized void clear() {
        for (MeasurementType type : MeasurementType.values()) {
            if (type.recordClass == Source.class) {
                getDatabase().delete(tableOf(type), null, null);
            }
        }
    }

    /**
     * The stored rows of one type, for the upload: each query is the next batch, newest first (Uploader takes the first
     * row's id as the highest), and the uploaded ids are deleted.
     */
    public static final class Source implements RecordSource {
        private final MeasurementType type;

        public Source(MeasurementType type) {
            this.type = type;
        }

        @Override
        public DatabaseProvider getDatabaseProvider() {
            return getInstance();
        }

        @Override
        public void onUploaded(int minId, int maxId) {
            getInstance().getDatabase().delete(getTableName(), "_id between " + minId + " and " + maxId, null);
        }

        @Override
        public Cursor query() {
            return getInstance().getDatabase().query(getTableName(), null, null, null, null, null, "_id desc", "500");
        }

        @Override
        public String getTableName() {
            return tableOf(type);
        }
    }
}
