// Local collection server for tests and the start (not app code): on 127.0.0.1, ephemeral port, GET /config answers the SDK configuration, GET /ip the caller's address, POST elsewhere takes uploads (checks X-hmac, unzips, keeps them).
package com.raltatia.datacollection.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Point the SDK at it with {@code UploadPolicy.baseUrl = server.getBaseUrl() + "android/v3/"},
 * {@code HttpResponseFetcher.url = server.getBaseUrl() + "config"} and {@code PublicIpMeasurement.publicIpUrl =
 * server.getBaseUrl() + "ip"}. An upload whose X-hmac (HMAC-SHA256 of the body as sent, upper-case hex, version 2) does
 * not match the signing key is refused with 401; while {@link #failing} every upload is answered 500.
 */
public final class LocalCollectionServer implements Closeable {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String signingKey;
    /** Body of GET /config. */
    public volatile String config = "{}";
    public final AtomicInteger configRequests = new AtomicInteger();
    public volatile boolean failing;
    /** Accepted uploads, in order of arrival. */
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();

    public static final class Upload {
        public final String path;
        public final String clientId;
        /** The body, unzipped when sent with Content-Encoding gzip. */
        public final String json;

        Upload(String path, String clientId, String json) {
            this.path = path;
            this.clientId = clientId;
            this.json = json;
        }
    }

    public LocalCollectionServer(String signingKey) throws IOException {
        this.signingKey = signingKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", exchange -> {
            configRequests.incrementAndGet();
            answer(exchange, 200, config);
        });
        server.createContext("/ip", exchange -> answer(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress()));
        server.createContext("/", this::upload);
        server.setExecutor(executor);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Headers headers = exchange.getRequestHeaders();
        if (failing) {
            answer(exchange, 500, "failing");
        } else if (!hmac(body).equals(headers.getFirst("X-hmac")) || !"2".equals(headers.getFirst("X-hmac-version"))) {
            answer(exchange, 401, "bad hmac");
        } else {
            InputStream in = new ByteArrayInputStream(body);
            String json = new String(("gzip".equals(headers.getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes(),
                    StandardCharsets.UTF_8);
            uploads.add(new Upload(exchange.getRequestURI().getPath(), headers.getFirst("X-CLIENT-ID"), json));
            answer(exchange, 200, "ok");
        }
    }

    private String hmac(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064X", new BigInteger(1, mac.doFinal(body)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
