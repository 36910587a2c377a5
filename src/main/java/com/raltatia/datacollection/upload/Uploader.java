package com.raltatia.datacollection.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.MeasurementDatabaseProvider;
import com.raltatia.datacollection.measurements.interfaces.RecordSource;
import com.raltatia.datacollection.measurements.base.StartTimeConfig;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.device2.DeviceInfo;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.system.AppPreferences;
import com.raltatia.datacollection.system.CsvWriter;
import com.raltatia.datacollection.system.HttpUtil;
import com.raltatia.datacollection.system.SqlHelper;

import java.io.IOException;

public class Uploader {

  private static final Object uploadLock = new Object();
  private static int failureCount;

  static void uploadRows(final ColumnMarkers.MeasurementType measurementType, final RecordSource measurement, final
      MeasurementDatabaseProvider database, final UploadSchedule schedule) {
    String tableName = measurement.getTableName();
    int networkState = DeviceInfo.getNetworkState();
    if (networkState == -1 || networkState == 0) return;

    // One lock for every table, so uploads run one at a time. The static failureCount is shared
    // and only touched under it.
    synchronized (uploadLock) {
      SqlHelper.trimTable(database, tableName, 50000L);
      failureCount = 0;
      // At most ten batches; stops after two failed batches in a row
      for (int batchId = 0; ; batchId++) {
        if (batchId >= 10) return;
        if (failureCount >= 2) return;

        UploadDatabase.UploadRecord uploadRecord = new UploadDatabase.UploadRecord();
        uploadRecord.schedule = schedule;
        uploadRecord.time = System.currentTimeMillis();
        uploadRecord.tableName = tableName;
        // Each batch re-runs query(). Only what onUploaded changes makes the next batch differ
        // from the last.
        Cursor cursor = measurement.query();
        cursor.moveToFirst();
        int rowCount = cursor.getCount();
        if (rowCount == 0) {
          cursor.close();
          return;
        }
        // After the first batch, fewer than 10 remaining rows are left for a later run.
        if (batchId > 0 && rowCount < 10) {
          new StringBuilder("Rows already uploaded this table. Only ").append(rowCount).append(" rows left");
          cursor.close();
          return;
        }

        boolean isCore = measurementType == ColumnMarkers.MeasurementType.CORE || measurementType == ColumnMarkers.MeasurementType.CORE_X_SPEED;
        boolean autoExport;
        // CSV export only happens for CORE and CORE_X_SPEED with storage permission. The
        // preference is cached in AppContext after the first read, and write errors are ignored so
        // the upload still proceeds.
        if (isCore && PermissionManager.InstanceHolder.getInstance().isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
          if (AppContext.autoExport == null) {
            AppContext.autoExport = AppPreferences.getPrefs().getBoolean("autoExport", false);
          }
          autoExport = AppContext.autoExport;
        } else {
          autoExport = false;
        }
        if (autoExport) {
          CsvWriter writer = new CsvWriter(AppContext.context, tableName);
          try {
            writer.writeCursor(cursor);
          } catch (IOException ignored) {}
        }

        boolean startTimed = database instanceof StartTimeConfig;
        long[] idRange = ReportSerializer.getFirstAndLastLong(cursor, "_id");
        long maxId = idRange[0];
        long minId = idRange[1];
        uploadRecord.maxId = maxId;
        uploadRecord.minId = minId;
        // Tables whose provider implements StartTimeConfig are ranged on the TIME column with the
        // START suffix instead of TIME.
        String timeColumnName = startTimed ? TimeRecord.TimeField.TIME.name().concat(ColumnMarkers.AdParams.START.suffix) : TimeRecord.TimeField.TIME.name();
        long[] timeRange = ReportSerializer.getFirstAndLastLong(cursor, timeColumnName);
        long maxTime = timeRange[0];
        long minTime = timeRange[1];
        uploadRecord.maxTime = maxTime;
        uploadRecord.minTime = minTime;
        try {
          byte[] content = ReportSerializer.buildPayload(cursor);
          String link = UploadPolicy.buildUrl(measurementType);
          Request.Builder builder = new Request.Builder().url(link);
          builder.header("Content-Encoding", "gzip");
          builder.header("Accept", "*/*");
          builder.addHeader("X-CLIENT-ID", ConfigRegistry.getInstance().getClientId());
          builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content));
          // The HMAC covers the same bytes sent as the body, so content must not change after this
          // call.
          HttpUtil.addHmacHeader(content, builder, ConfigRegistry.getInstance().getSigningKey());
          Request request = builder.build();
          uploadRecord.bytes = content.length;
          long startTime = System.currentTimeMillis();
          Response response = AppContext.getHttpClient().newCall(request).execute();
          long duration = System.currentTimeMillis() - startTime;
          uploadRecord.rowsArray.add(rowCount);
          uploadRecord.addResponseCode(response.code());
          new StringBuilder("response.code(): ").append(response.code());
          boolean success = response.isSuccessful();
          // Only a 2xx response marks rows uploaded and resets the failure streak; any other code
          // counts as a failure.
          if (success && database != null && measurement != null) {
            measurement.onUploaded((int) uploadRecord.minId, (int) uploadRecord.maxId);
            failureCount = 0;
          } else {
            failureCount++;
          }
          response.close();
          uploadRecord.duration = duration;
          uploadRecord.rows = rowCount;
        } catch (IOException responseException) {
          failureCount++;
          uploadRecord.addNoResponse();
        } finally {
          // Runs on every attempt, success or not, so each batch leaves one row in the sending
          // log.
          uploadRecord.save();
          if (!cursor.isClosed())
            cursor.close();
        }
      }
    }
  }

  /**
   * Stored by name() in the sending table, so renaming a constant separates its history.
   */
  public enum UploadSchedule {IMMEDIATE, STANDARD, DAILY, TEST}

  public static final class UploadTask extends AsyncTask<Void, Void, Void> {
    final ColumnMarkers.MeasurementType measurementType;
    final RecordSource measurement;
    final MeasurementDatabaseProvider database;
    final UploadSchedule schedule;

    public UploadTask(ColumnMarkers.MeasurementType measurementType, RecordSource measurement, MeasurementDatabaseProvider database, UploadSchedule schedule) {
      this.measurementType = measurementType;
      this.measurement = measurement;
      this.database = database;
      this.schedule = schedule;
    }

    @Override
    protected final Void doInBackground(Void... params) {
      // Only SQLite errors are swallowed; any other exception still propagates.
      try {
        uploadRows(measurementType, measurement, database, schedule);
      } catch (SQLiteException ignored) {
      }
      return null;
    }
  }
}
