package com.raltatia.datacollection.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.system.DatabaseProvider;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Singleton that logs every upload batch attempt as one row in the "sending" table, and answers
 * last-success and last-attempt queries per schedule.
 */
public class UploadDatabase implements DatabaseProvider {

  private static DatabaseHelper helper;
  private static volatile SQLiteDatabase database;
  private static volatile UploadDatabase instance;

  private UploadDatabase() {
    helper = new DatabaseHelper(AppContext.context);
  }

  /**
   * The outer check skips the lock once both fields are set. The database is reopened whenever it
   * is null, even if the instance already exists.
   */
  public static UploadDatabase getInstance() {
    if (instance == null || database == null)
    synchronized (UploadDatabase.class) {
      // The instance must come first: its constructor sets helper, which the next line uses.
      if (instance == null) instance = new UploadDatabase();
      if (database == null)
        database = helper.getWritableDatabase();
    }
    return instance;
  }

  @Override
  public final SQLiteDatabase getDatabase() {
    return database;
  }

  /**
   * The static queries use the database field directly, so getInstance() must have run first. With
   * no matching row, max() yields NULL, which reads as 0.
   */
  public static long getLastSuccessTime(Uploader.UploadSchedule schedule) {
    String statQuery = "select max(" + SendingColumn.TIME  + ") from sending where " + SendingColumn.PARTIAL_SUCCESS + "=1 and " + SendingColumn.SCHEDULE + "='" + schedule.name() + "'";
    SQLiteStatement st = database.compileStatement(statQuery);
    long maxTime = st.simpleQueryForLong();
    st.close();
    return maxTime;
  }

  public static long getLastAttemptTime(Uploader.UploadSchedule schedule) {
    String statQuery = "select max(" + SendingColumn.TIME  + ") from sending where " + SendingColumn.SCHEDULE + "='" + schedule.name() + "'";
    SQLiteStatement st = database.compileStatement(statQuery);
    long maxTime = st.simpleQueryForLong();
    st.close();
    return maxTime;
  }

  /**
   * Moves the time of the latest successful row for this schedule to now, so getLastSuccessTime
   * reports now. Every row sharing that time is updated.
   */
  public static void markSendTime(Uploader.UploadSchedule schedule) {
    String q1 = "select max(" + SendingColumn.TIME + ") from sending where " + SendingColumn.PARTIAL_SUCCESS + "=1 and " + SendingColumn.SCHEDULE + "='" + schedule + "'";
    SQLiteStatement st = database.compileStatement(q1);
    long lastSuccess = st.simpleQueryForLong();
    st.close();
    ContentValues newTimeValue = new ContentValues();
    newTimeValue.put(SendingColumn.TIME.name(), System.currentTimeMillis());
    String whereClause = SendingColumn.TIME + "=" + lastSuccess + " and " + SendingColumn.SCHEDULE + "='" + schedule + "'";
     database.update("sending", newTimeValue, whereClause, null);
  }

  private UploadDatabase insertRecord(UploadRecord record) {
    String table = "sending";
    // Trims before inserting, so the log stays bounded by the 1000 limit given to SqlHelper.
    SqlHelper.trimTable(this, table, 1000L);
    ContentValues content = new ContentValues();
    content.put(SendingColumn.TABLE_NAME.name(), record.tableName);
    content.put(SendingColumn.TIME.name(), record.time);
    content.put(SendingColumn.DURATION.name(), record.duration);
    content.put(SendingColumn.ROWS.name(), record.rows);
    content.put(SendingColumn.BYTES.name(), record.bytes);
    content.put(SendingColumn.UNCOMPRESSED_BYTES.name(), record.uncompressedBytes);
    content.put(SendingColumn.MAX_ID.name(), record.maxId);
    content.put(SendingColumn.MIN_ID.name(), record.minId);
    content.put(SendingColumn.MIN_TIME.name(), record.minTime);
    content.put(SendingColumn.MAX_TIME.name(), record.maxTime);
    // Both lists are stored as JSON text, for example rows [500] and codes [200].
    content.put(SendingColumn.ROWS_ARRAY.name(), new JSONArray(record.rowsArray).toString());
    content.put(SendingColumn.RESPONSE_CODES.name(), new JSONArray(record.responseCodes).toString());
    content.put(SendingColumn.SCHEDULE.name(), record.schedule.name());
    boolean hasSuccess = hasSuccessCode(record);
    // True if any code is 2xx. For example, codes [0, 503, 204] store true and [0, 503] store
    // false.
    content.put(SendingColumn.PARTIAL_SUCCESS.name(), hasSuccess);
    database.insert(table, null, content);
    return this;

  }

  /**
   * The 0 written by addNoResponse is never counted as success.
   */
  private static boolean hasSuccessCode(UploadRecord record) {
      for (Integer i : record.responseCodes) {
          boolean isSuccess = i < 200 || i >= 300 ? false : true;
          if (isSuccess)
              return true;
      }
      return false;
}

  public static final class UploadRecord {
    String tableName;
    long time;
    long duration;
    long rows;
    long bytes;
    long uncompressedBytes;
    long maxId;
    long minId;
    long maxTime;
    long minTime;
    final List<Integer> responseCodes = new ArrayList<>();
    final List<Integer> rowsArray = new ArrayList<>();
    public Uploader.UploadSchedule schedule;

    final UploadRecord addResponseCode(int code) {
      this.responseCodes.add(code);
      return this;
    }

    /**
     * 0 stands for an attempt that got no HTTP response.
     */
    final UploadRecord addNoResponse() {
      this.responseCodes.add(0);
      return this;
    }

    final void save() {
      UploadDatabase.getInstance().insertRecord(this);
    }
  }

  private static final class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
      // SQLiteOpenHelper calls onUpgrade or onDowngrade when this number differs from the stored
      // one.
      super(context, "sending", null, 6900);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
      String tableName = "sending";
      String columnDefinitions = SqlHelper.buildColumnDefinitions(SendingColumn.values(), SqlHelper.AlterMode.plain);
      String tableCreate = "create table " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + columnDefinitions + " )";
      SqlHelper.execSql(db, tableCreate);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // The argument order is new version first, then old.
      List<String> statements = SendingColumn.getColumnChanges(newVersion, oldVersion, "sending");
      for (String statement : statements) {
        SqlHelper.execSql(db, statement);
      }
    }
  }

  /**
   * Constant names are the column names, so renaming one renames its column. sinceVersion is
   * handed to SqlHelper with the old and new versions to build the ALTER statements.
   */
  private enum SendingColumn implements TableColumn {
    TABLE_NAME(String.class, 4000),
    TIME(Long.class, 4000), DURATION(Long.class, 4000),
    ROWS(Long.class, 4000), UNCOMPRESSED_BYTES(Long.class, 4000),
    BYTES(Long.class, 4000), MAX_ID(Long.class, 4000),
    MIN_ID(Long.class, 4000), MAX_TIME(Long.class, 4000),
    MIN_TIME(Long.class, 4000), ROWS_ARRAY(String.class, 4018),
    RESPONSE_CODES(String.class, 4017), PARTIAL_SUCCESS(Boolean.class, 4019),
    SCHEDULE(String.class, 4020)

    ;

    final Class columnType;
    final int sinceVersion;

    SendingColumn(Class columnType, int sinceVersion) {
      this.columnType = columnType;
      this.sinceVersion = sinceVersion;
    }

    @Override
    public final String getName() {
      return name();
    }

    @Override
    public final Class getType() {
      return columnType;
    }

    @Override
    public final int getSinceVersion() {
      return sinceVersion;
    }

    public static List<String> getColumnChanges(int newVersion, int oldVersion, String tableName) {
      return SqlHelper.alterTableStatements(newVersion, oldVersion, tableName, values(), SqlHelper.AlterMode.plain);
    }

  }

}
