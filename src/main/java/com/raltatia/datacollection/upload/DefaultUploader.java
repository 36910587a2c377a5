package com.raltatia.datacollection.upload;

public final class DefaultUploader extends Uploader {

  /** Sends the daily report (DailyReportUpload) on the calling thread; the attempt is logged in UploadDatabase. */
  public final void sendDaily() {
    // Tagging the record DAILY separates it from the STANDARD uploads that MeasurementPreloader
    // starts.
    UploadDatabase.UploadRecord record = new UploadDatabase.UploadRecord();
    record.schedule = UploadSchedule.DAILY;
    new DailyReportUpload(this, record).run();
  }
}
