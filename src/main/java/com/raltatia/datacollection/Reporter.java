package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.upload.DefaultUploader;
import com.raltatia.datacollection.upload.MeasurementPreloader;

/** Builds and sends the SDK's reports; created once by Util.initSingletons with the server address hidden in the logo. */
public final class Reporter {
    public static Reporter instance;
    final Context context;

    /**
     * {@code url}, the upload server of the logo, is today's default of the setting UploadPolicy.baseUrl, the one
     * address every upload is sent to.
     */
    public Reporter(Context context, String url) {
        this.context = context;
    }

    /** The daily round: the daily report, then the stored rows of every RecordSource (each attempt logged in UploadDatabase). */
    void sendAll() {
        new DefaultUploader().sendDaily();
        if (!MeasurementPreloader.PreloadTask.running) {
            new MeasurementPreloader.PreloadTask().execute();
        }
    }
}
