package com.raltatia.datacollection;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.config.ConfigUpdater;
import com.raltatia.datacollection.config.HttpResponseFetcher;
import com.raltatia.datacollection.upload.UploadTimer;

/** Decides when the Reporter's reports are sent; created once by Util.initSingletons. */
public final class ReportScheduler implements Runnable {
    public static ReportScheduler instance;
    final Reporter reporter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ReportScheduler(Reporter reporter) {
        this.reporter = reporter;
        handler.post(this);
    }

    /** Hourly, off the main thread: the configuration (ConfigUpdater fetches at most daily) and, when UploadTimer opens the daily window, the Reporter's round. */
    @Override
    public void run() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                new ConfigUpdater(reporter.context, new HttpResponseFetcher()).updateConfig();
                if (UploadTimer.tryScheduleUpload()) {
                    reporter.sendAll();
                }
                return null;
            }
        }.execute();
        handler.postDelayed(this, 3600000L);
    }
}
