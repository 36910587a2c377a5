package com.raltatia.datacollection.measurements.speedtest;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.Endpoint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Latency phase: rounds of HTTP requests to each configured latency target (up to five) and to the CDN target (the
 * configured one, else the download server); a sample is the time to the HEAD response in ms, or -1 when it failed.
 */
final class LatencyTest extends MeasurementTask {
    private static final int MAX_TARGETS = 5;
    private static final int ROUNDS = 10;

    LatencyTest(ConfigRegistry config) {
        super(0, 1, config);
        states = createStates(TransferMode.LATENCY);
    }

    @Override
    protected void startTest(final TransferStats testStats) {
        prepare(TransferMode.LATENCY, testStats);
        testStats.targets = new ArrayList<TransferStats.TargetResult>();
        for (Endpoint endpoint : config.config.getLatencyEndpoints()) {
            if (testStats.targets.size() < MAX_TARGETS) {
                testStats.targets.add(target(endpoint));
            }
        }
        Endpoint cdn = config.config.getCdnEndpoint();
        List<Endpoint> downloads = config.config.getDownloadEndpoints();
        if (cdn == null && !downloads.isEmpty()) {
            cdn = downloads.get(0);
        }
        testStats.cdnTarget = cdn == null ? null : target(cdn);
        if (testStats.targets.isEmpty()) {
            abort();
            return;
        }
        startMonitoring();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TransferStats.TargetResult> all = new ArrayList<TransferStats.TargetResult>(testStats.targets);
                if (testStats.cdnTarget != null) {
                    all.add(testStats.cdnTarget);
                }
                for (int i = 0; i < ROUNDS && !isStopping(TransferMode.LATENCY); i++) {
                    for (TransferStats.TargetResult target : all) {
                        target.samples.add(ping(target.url));
                    }
                }
                for (TransferStats.TargetResult target : all) {
                    resolveTarget(target);
                }
                completeTask();
                releaseResources();
            }
        }).start();
    }

    private static TransferStats.TargetResult target(Endpoint endpoint) {
        TransferStats.TargetResult target = new TransferStats.TargetResult();
        target.name = endpoint.name;
        target.url = endpoint.endpoint;
        return target;
    }

    /** Time in ms until the server answered a HEAD request (any status), or -1. */
    private static float ping(String url) {
        long start = System.nanoTime();
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("HEAD");
            conn.getResponseCode();
            return (System.nanoTime() - start) / 1000000f;
        } catch (IOException e) {
            return -1f;
        }
    }

    private void resolveTarget(TransferStats.TargetResult target) {
        int failures = 0;
        for (Float sample : target.samples) {
            failures += sample < 0 ? 1 : 0;
        }
        stats.updateMax(failures, TransferStats.MetricType.LATENCY);
        try {
            InetAddress address = InetAddress.getByName(new URL(target.url).getHost());
            target.ip = address.getHostAddress();
            target.host = address.getCanonicalHostName();
        } catch (IOException ignored) {
        }
    }
}
