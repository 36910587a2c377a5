package com.raltatia.datacollection.measurements.speedtest;

import android.os.SystemClock;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.Endpoint;
import com.raltatia.datacollection.system.HostResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * Download phase: reader threads fetch the configured download URL again and again; the bytes read after the first
 * one are sampled every 30 ms until the byte limit or the duration is reached.
 */
final class DownloadTest extends MeasurementTask {
    private static final int BUFFER_SIZE = 64 * 1024;

    private String url;

    private final HostResolver.ResolveCallback hostCallback = new HostResolver.ResolveCallback() {
        @Override
        public void onResolved(String ip, String host, String hostname) {
            stats.downloadIp = ip;
            stats.downloadHost = host;
        }

        @Override
        public void onFailure() {
        }
    };

    private final Runnable reader = new Runnable() {
        @Override
        public void run() {
            byte[] buffer = new byte[BUFFER_SIZE];
            onWriterStarted();
            try {
                barrier.await();
                while (!isStopping(TransferMode.DOWNLOAD)) {
                    HttpURLConnection conn = open(url);
                    try {
                        InputStream in = conn.getInputStream();
                        int read;
                        while ((read = in.read(buffer)) != -1 && !isStopping(TransferMode.DOWNLOAD)) {
                            record(read);
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
            } catch (IOException | InterruptedException | BrokenBarrierException ignored) {
            } finally {
                onWriterStopped();
            }
        }
    };

    DownloadTest(long byteLimit, int threadCount, ConfigRegistry config) {
        super(byteLimit, threadCount, config);
        states = createStates(TransferMode.DOWNLOAD);
    }

    @Override
    protected void startTest(TransferStats testStats) {
        prepare(TransferMode.DOWNLOAD, testStats);
        List<Endpoint> servers = config.config.getDownloadEndpoints();
        if (servers.isEmpty()) {
            abort();
            return;
        }
        url = servers.get(0).endpoint;
        testStats.downloadCdn = servers.get(0).name;
        barrier = new CyclicBarrier(threadCount);
        for (int i = 0; i < threadCount; i++) {
            new Thread(reader).start();
        }
        startMonitoring();
        resolve(url, hostCallback);
    }

    private synchronized void record(int bytes) {
        long now = SystemClock.elapsedRealtime();
        if (!firstByteSeen.getAndSet(true)) {
            stats.downloadTimeToFirstByte = now - startTime;
            lastRecordTime = now;
            return;
        }
        bufferBytes += bytes;
        if (now - lastSampleTime > 30L && !finished) {
            lastSampleTime = now;
            stats.recordDownloadTime(now - lastRecordTime);
            stats.recordDownloadSize(bufferBytes);
        }
    }
}
