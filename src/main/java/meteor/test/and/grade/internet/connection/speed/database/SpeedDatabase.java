/*
 * Stores speed test results in one SQLite table and answers the app's queries on them: by id,
 * latest, by time window, counts, location spread, best or worst test and connection-type share.
 * getInstance() must run before the static query methods, since they read the static database
 * field directly and it stays null until the helper opens it. Rows hold library measurement values
 * plus two app columns for a user-chosen name and app performance text. Schema changes are applied
 * as ALTER statements, and a failed upgrade or any downgrade drops the table and recreates it
 * empty.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.device2.MetadataValues;
import com.raltatia.datacollection.measurements.interfaces.MeasurementDatabaseProvider;
import com.raltatia.datacollection.measurements.SpeedRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.Periods;

public class SpeedDatabase implements MeasurementDatabaseProvider {
    private static SpeedDatabase instance;
    private static SpeedDbHelper helper;
    /**
     * Public and static, shared with any caller; null until getInstance() first opens it.
     */
    public static SQLiteDatabase database;

    @Override
    public final SQLiteDatabase getDatabase() {
        getInstance();
        return database;
    }

    private SpeedDatabase() {
        helper = new SpeedDbHelper(Application.getAppContext());
    }

    public static SpeedDatabase getInstance() {
        // Double-checked creation; the constructor sets helper, so the instance is made before the
        // database is opened.
        if(instance == null || database == null) {
            synchronized(SpeedDatabase.class) {
                if(instance == null) {
                    instance = new SpeedDatabase();
                }

                if(database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }

        return instance;
    }

    public static long getMaxId() {
        return database.compileStatement("select max(_id) from speed").simpleQueryForLong();
    }

    /**
     * Builds the row from the library's metadata values, then the record's own fields, and returns
     * the new row id, or -1 for a null record; Android's insert also returns -1 when the insert
     * fails.
     */
    public static long insert(SpeedRecord value) {
        if(value == null) {
            return -1L;
        } else {
            ContentValues values = MetadataValues.populateValues(new ContentValues());
            values = value.fillValues(values);
            return database.insert("speed", null, values);
        }
    }

    /**
     * Returns the result with this id, or null when no row matches or reading it throws; the
     * cursor is closed in either case.
     */
    public static TestResult getById(long id) {
        String q = "select * from speed where _id=" + id;
        Cursor cursor = database.rawQuery(q, null);
        TestResult result = null;
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    result = new TestResult(cursor);
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same as getById for the row with the highest _id, so null on an empty table.
     */
    public static TestResult getLatest() {
        String q = "select * from speed where _id= (select max(_id) from speed)";
        Cursor cursor = database.rawQuery(q, null);
        TestResult result = null;
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    result = new TestResult(cursor);
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns results newer than a start time, newest id first. DAY starts at local midnight;
     * other ranges go back their fixed durationMillis from now.
     */
    public static List<TestResult> getByPeriod(Periods.TimeRange timeRange) {
        long now = System.currentTimeMillis();
        long diff;
        if(timeRange == Periods.TimeRange.DAY) {
            // Results since local midnight
            Calendar calendar = Calendar.getInstance();
            long tzOffset = (long)(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
            // Rounds the local clock down to a whole day and shifts back to UTC. Example: offset
            // +2 h (7,200,000 ms) and now 08:00 UTC; local 10:00 floors to local midnight, which
            // is 22:00 UTC the day before, so diff is 36,000,000 ms, ten hours.
            long timeFromMidnight = (now + tzOffset) / 86400000L * 86400000L - tzOffset;
            diff = now - timeFromMidnight;
        } else {
            diff = timeRange.durationMillis;
        }

        long fromTime = now - diff;
        // The strict greater-than leaves out a result stamped exactly at the start time.
        String q = "select * from speed where " + TimeRecord.TimeField.TIME.getName() + " >" + fromTime + " order by _id desc";
        Cursor cursor = database.rawQuery(q, null);
        List<TestResult> results = new ArrayList<>();
        if(cursor != null) {
            results = readAll(cursor);
            cursor.close();
        }

        return results;
    }

    /**
     * Reads rows from the cursor's first row onward; an exception stops the loop and the rows read
     * so far are returned. The caller closes the cursor.
     */
    private static List<TestResult> readAll(Cursor cursor) {
        ArrayList allResults = new ArrayList();

        try {
            if(cursor.moveToFirst()) {
                do {
                    TestResult result = new TestResult(cursor);
                    allResults.add(result);
                } while(cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        return allResults;
    }

    /**
     * count(*) yields a row even on an empty table; the catch returns 0 if the statement returns
     * none.
     */
    public static long getResultCount() {
        String q = "select count(*) from speed";

        try {
            return database.compileStatement(q).simpleQueryForLong();
        } catch (SQLiteDoneException ex) {
            return 0L;
        }
    }

    /**
     * Time of whichever row SQLite returns first, since there is no ordering; 0 when the table is
     * empty.
     */
    public static long getFirstTime() {
        String q = "select time from speed limit 1";

        try {
            return database.compileStatement(q).simpleQueryForLong();
        } catch (SQLiteDoneException ex) {
            return 0L;
        }
    }

    public static long countUniqueLocations() {
        // Counts distinct grid cells of 1/50 degree: latitude and longitude times 50, truncated to
        // integers. Example: latitudes 52.013 and 52.019 both give 2600, so nearby tests share a
        // cell.
        String q = "select count(*) from (select cast(LATITUDE*50 as integer), cast(LONGITUDE*50 as integer) from speed group by 1,2) aaa";

        try {
            return database.compileStatement(q).simpleQueryForLong();
        } catch (SQLiteDoneException ex) {
            return 0L;
        }
    }

    /**
     * Finds the largest or smallest sum of trimmed download and upload speed, then the first row
     * with that sum, and loads it by id. Any mode other than MODE_MAX means minimum; null when a
     * query returns no row.
     */
    public static TestResult getExtreme(int mode) {
        String extreme = mode == SpeedDatabase.SpeedQueryMode.MODE_MAX ? "max" : "min";
        String q1results = "select " + extreme + "(sp_dl_speed_trimmed + sp_ul_speed_trimmed) from speed";

        long resultId;
        try {
            long q2result = database.compileStatement(q1results).simpleQueryForLong();
            String q2 = "select _id from speed where " + "sp_dl_speed_trimmed + sp_ul_speed_trimmed" + "=" + q2result + " limit 1";
            resultId = database.compileStatement(q2).simpleQueryForLong();
        } catch (SQLiteDoneException ex) {
            return null;
        }

        return getById(resultId);
    }

    /**
     * Share of results with this connection type, from 0 to 1. With no results the division is
     * 0f/0f, which is NaN in Java.
     */
    public static float getConnectionTypeRatio(int connectionType) {
        String q1 = "select count(*) from speed where NETWORK_CONNECTION_TYPE=" + connectionType;

        try {
            long wifiCount = database.compileStatement(q1).simpleQueryForLong();
            return (float)wifiCount * 1.0F / (float)getResultCount();
        } catch (SQLiteDoneException ex) {
            return 0.0F;
        }
    }

    /**
     * Updates one row's app performance text and returns this for chaining.
     */
    public final SpeedDatabase setAppPerformance(long id, String appP) {
        ContentValues values = new ContentValues();
        values.put(SpeedDatabase.SpeedColumn.KEY_APP_PERFORMANCE.name(), appP);
        database.update("speed", values, "_id=" + id, null);
        return this;
    }

    public static void setUserChosenName(int id, String name) {
        ContentValues values = new ContentValues();
        values.put(SpeedColumn.KEY_USER_CHOSEN_NAME.name(), name);
        database.update("speed", values, "_id=" + id, null);
    }

    /**
     * True when at least one row with this id was deleted.
     */
    public static boolean deleteById(int id) {
        int where = database.delete("speed", "_id=" + id, null);
        return where > 0;
    }

    /**
     * Opens the speed_frontend file at version 3031000; SpeedColumn since-versions use the same
     * numbering.
     */
    private static final class SpeedDbHelper extends SQLiteOpenHelper {
        SpeedDbHelper(Context context) {
            super(context, "speed_frontend", null, 3031000);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            ArrayList queries = new ArrayList();
            // _id comes first, then library metadata columns, speed record columns and this
            // class's own columns.
            String queryCreate = "create table speed (_id INTEGER PRIMARY KEY AUTOINCREMENT," + MetadataValues.getColumnDefinitions(SqlHelper.AlterMode.plain) + "," + SpeedRecord.getColumnDefinitions(SqlHelper.AlterMode.plain) + "," + SqlHelper.buildColumnDefinitions(SpeedDatabase.SpeedColumn.values(), SqlHelper.AlterMode.plain) + " )";
            queries.add(queryCreate);
            Iterator iterator = queries.iterator();

            while(iterator.hasNext()) {
                String q = (String)iterator.next();
                db.execSQL(q);
            }
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
            // Any downgrade discards all stored results by dropping and recreating the table.
            this.recreate(db);
        }

        private void recreate(SQLiteDatabase db) {
            db.execSQL("drop table speed");
            this.onCreate(db);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            // Collects ALTER statements from all three column sources so one loop applies them in
            // order.
            List<String> allUpgradeQueries = SpeedRecord.getColumnChanges(newV, oldV, "speed", SqlHelper.AlterMode.plain);
            List table2 = MetadataValues.getColumnChanges(newV, oldV, "speed", SqlHelper.AlterMode.plain);
            allUpgradeQueries.addAll(table2);
            List table3 = SpeedDatabase.SpeedColumn.upgradeSql(newV, oldV, "speed", SqlHelper.AlterMode.plain);
            allUpgradeQueries.addAll(table3);

            try {
                Iterator iterator = allUpgradeQueries.iterator();

                while(iterator.hasNext()) {
                    String query = (String)iterator.next();
                    db.execSQL(query);
                }
            } catch (SQLException ex) {
                // If any statement fails, the table is dropped and rebuilt empty, losing all
                // stored results.
                this.recreate(db);
            }

        }
    }

    /**
     * Values for getExtreme(); only MODE_MAX is tested there.
     */
    public static final class SpeedQueryMode {
        public static final int MODE_MAX = 1;
        public static final int MODE_MIN = 2;
        private static final int[] modes = new int[]{MODE_MAX, MODE_MIN};

        protected SpeedQueryMode() {
        }
    }

    /**
     * App-owned columns with the database version each was added in, so upgrades from older
     * versions can add them.
     */
    public static enum SpeedColumn implements TableColumn {
        KEY_USER_CHOSEN_NAME(String.class, 3021000),
        KEY_APP_PERFORMANCE(String.class, 3022000);

        final Class columnType;
        final int sinceVersion;


        SpeedColumn(Class type, int sinceVersion) {
            this.columnType = type;
            this.sinceVersion = sinceVersion;
        }

        @Override
        public final String getName() {
            return this.name();
        }

        @Override
        public final Class getType() {
            return this.columnType;
        }

        @Override
        public final int getSinceVersion() {
            return this.sinceVersion;
        }

        public static List<String> upgradeSql(int newCode, int oldCode, String tableName, int mode) {
            return SqlHelper.alterTableStatements(newCode, oldCode, tableName, values(), mode);
        }
    }
}
