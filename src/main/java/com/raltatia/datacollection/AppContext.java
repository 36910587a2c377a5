package com.raltatia.datacollection;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The SDK's process-wide context: the application context, the CSV auto-export switch and the shared HTTP client.
 */
public final class AppContext {
    public static Context context;
    public static Boolean autoExport;
    private static OkHttpClient httpClient;

    private AppContext() {
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
