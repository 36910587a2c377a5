package com.raltatia.datacollection.measurements.speedtest;

import java.io.IOException;
import java.net.HttpURLConnection;

/** A speed-test server: opens one transfer connection; names its CDN and the URL whose host is resolved. */
public interface TransferChannel {
    HttpURLConnection openConnection() throws IOException;

    String getCdn();

    String getHost();
}
