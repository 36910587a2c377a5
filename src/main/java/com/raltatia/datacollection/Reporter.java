package com.raltatia.datacollection;

import android.content.Context;

/** Builds and sends the SDK's reports; created once by Util.initSingletons with the server address hidden in the logo. */
public final class Reporter {
    public static Reporter instance;
    final Context context;
    final String url;

    public Reporter(Context context, String url) {
        this.context = context;
        this.url = url;
    }
}
