package com.raltatia.datacollection.upload;

public final class DefaultUploader extends Uploader {

  /** Sends the daily report (B2Closure) on the calling thread; the attempt is logged in UploadDatabase. */
  public final void sendDaily() {
    UploadDatabase.UploadRecord record = new UploadDatabase.UploadRecord();
    record.schedule = UploadSchedule.DAILY;
    new B2Closure(this, record).run();
  }
}
