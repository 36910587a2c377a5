package com.raltatia.datacollection.measurements.speedtest.upload;

import com.raltatia.datacollection.config.Endpoint;
import com.raltatia.datacollection.measurements.speedtest.MeasurementTask;
import com.raltatia.datacollection.measurements.speedtest.TransferChannel;

import java.io.IOException;
import java.net.HttpURLConnection;

/** An upload server that answers each POST: the body is streamed in chunks and the server's response is read. */
final class ResponseChannel implements TransferChannel {
    private final Endpoint server;

    ResponseChannel(Endpoint server) {
        this.server = server;
    }

    @Override
    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = MeasurementTask.open(server.endpoint);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        return conn;
    }

    @Override
    public String getCdn() {
        return server.name;
    }

    @Override
    public String getHost() {
        return server.endpoint;
    }
}
