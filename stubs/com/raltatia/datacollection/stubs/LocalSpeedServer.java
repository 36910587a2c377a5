// Local speed-test server for tests and the start (not app code): on 127.0.0.1, ephemeral port, /latency answers at once, GET /download sends bytes, POST /upload takes bytes.
package com.raltatia.datacollection.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Point the SDK at it with {@code NetworkConfig.speedTestBaseUrl = server.getBaseUrl()}. Under Robolectric SystemClock
 * stands still unless advanced, so a test advances it (ShadowSystemClock.advanceBy) from a helper thread meanwhile.
 */
public final class LocalSpeedServer implements Closeable {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final byte[] chunk = new byte[64 * 1024];
    /** Bytes sent per download request. */
    private final long downloadSize;
    public final AtomicLong latencyRequests = new AtomicLong();
    public final AtomicLong downloadedBytes = new AtomicLong();
    public final AtomicLong uploadedBytes = new AtomicLong();

    public LocalSpeedServer(long downloadSize) throws IOException {
        this.downloadSize = downloadSize;
        new Random().nextBytes(chunk);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/latency", this::latency);
        server.createContext("/download", this::download);
        server.createContext("/upload", this::upload);
        server.setExecutor(executor);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void latency(HttpExchange exchange) throws IOException {
        latencyRequests.incrementAndGet();
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private void download(HttpExchange exchange) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) { // the latency test's request to the CDN target
            latency(exchange);
            return;
        }
        exchange.sendResponseHeaders(200, downloadSize);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = downloadSize; left > 0; left -= chunk.length) {
                int n = (int) Math.min(chunk.length, left);
                out.write(chunk, 0, n);
                downloadedBytes.addAndGet(n);
            }
        } catch (IOException ignored) { // the client stopped reading
        }
        exchange.close();
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                uploadedBytes.addAndGet(n);
            }
        }
        byte[] answer = "ok".getBytes();
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
