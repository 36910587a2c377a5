package com.raltatia.datacollection.measurements.speedtest;

import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.system.HostResolver;
import com.raltatia.datacollection.system.TrafficStatsReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

/**
 * One phase of the speed test (latency, download or upload). {@link #run} reports the phase's "preparing" state, lets
 * the subclass start its transfer threads, and waits until the byte limit, the configured duration or a stop ends it.
 */
public abstract class MeasurementTask {
    private static final long MONITOR_INTERVAL = 250L;
    private static final long GRACE_TIME = 15000L;
    private static final int TIMEOUT = 5000;

    public final long byteLimit;
    public final int threadCount;
    public final ConfigRegistry config;
    public final long maxDuration;
    public final Random random = new Random();
    public final AtomicBoolean firstByteSeen = new AtomicBoolean();
    public final AtomicBoolean firstWriteSeen = new AtomicBoolean();
    public final TrafficStatsReader counters = new TrafficStatsReader();
    private final boolean osTraffic = counters.snapshot().txBytes != TrafficStats.UNSUPPORTED;
    private final CountDownLatch done = new CountDownLatch(1);
    private final AtomicInteger writers = new AtomicInteger();
    /** The phase's states: preparing, started, running. */
    public SpeedTest.State[] states;
    public CyclicBarrier barrier;
    public TransferStats stats;
    public TransferMode mode;
    public volatile boolean finished;
    public volatile boolean cancelled;
    public long bufferBytes;
    public long uploadBytes;
    public long startTime;
    public long lastSampleTime;
    public long lastRecordTime;
    public long lastBufferTime;
    private ResultCallback callback;

    protected MeasurementTask(long byteLimit, int threadCount, ConfigRegistry config) {
        this.byteLimit = byteLimit;
        this.threadCount = threadCount;
        this.config = config;
        this.maxDuration = config.config.getSpeedTestDuration();
    }

    protected abstract void startTest(TransferStats testStats);

    /** Runs this phase on the calling thread and returns when it has ended. */
    public final void run(TransferStats testStats, ResultCallback resultCallback) {
        stats = testStats;
        callback = resultCallback;
        post(states[0]);
        startTest(testStats);
        try {
            if (!done.await(maxDuration + GRACE_TIME, TimeUnit.MILLISECONDS)) {
                completeTask();
                releaseResources();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected final SpeedTest.State[] createStates(TransferMode mode) {
        switch (mode) {
            case LATENCY:
                return new SpeedTest.State[]{SpeedTest.State.PRE_TEST_RUNNING, SpeedTest.State.PING_RUNNING, SpeedTest.State.PING_RUNNING};
            case DOWNLOAD:
                return new SpeedTest.State[]{SpeedTest.State.DL_PREPARING, SpeedTest.State.DL_STARTED, SpeedTest.State.DL_RUNNING};
            default:
                return new SpeedTest.State[]{SpeedTest.State.UL_PREPARING, SpeedTest.State.UL_STARTED, SpeedTest.State.UL_RUNNING};
        }
    }

    protected final void prepare(TransferMode mode, TransferStats testStats) {
        this.mode = mode;
        this.stats = testStats;
        if (mode == TransferMode.DOWNLOAD) {
            testStats.downloadThreads = threadCount;
        } else if (mode == TransferMode.UPLOAD) {
            testStats.uploadThreads = threadCount;
        }
        startTime = SystemClock.elapsedRealtime();
    }

    public int getThreadCount() {
        return threadCount;
    }

    /** Whether the OS's per-app traffic counters work here (they count what really left the device). */
    public final boolean usesOsTraffic() {
        return osTraffic;
    }

    /** Reports the "started" state, then "running" every 250 ms until the phase is complete, and then ends it. */
    public final void startMonitoring() {
        post(states[1]);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!finished) {
                    post(states[2]);
                    try {
                        Thread.sleep(MONITOR_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    finishIfComplete();
                }
            }
        }).start();
    }

    public final void resolve(String url, HostResolver.ResolveCallback callback) {
        HostResolver.resolveHost(url, callback);
    }

    /** Ends the phase as failed because it could not be prepared (no server). */
    public final void abort() {
        states[0].failed = true;
        post(states[0]);
        completeTask();
        releaseResources();
    }

    public final void completeTask() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        if (!cancelled && (mode == TransferMode.LATENCY ? stats.getMinMedianLatency() < 0
                : mode == TransferMode.DOWNLOAD ? stats.getTrimmedDownloadSpeed() <= 0 : stats.getUploadSpeed() < 0)) {
            stats.updateMax(1, TransferStats.MetricType.valueOf(mode.name()));
            states[2].failed = true;
            post(states[2]);
        }
        done.countDown();
    }

    public final void releaseResources() {
        if (barrier != null) {
            barrier.reset();
        }
    }

    public final synchronized void recordTraffic(long bytes) {
        uploadBytes += bytes;
    }

    public final void finishIfComplete() {
        if (isStopping(mode)) {
            completeTask();
            releaseResources();
        }
    }

    public final void onWriterStarted() {
        writers.incrementAndGet();
    }

    public final void onWriterStopped() {
        if (writers.decrementAndGet() <= 0) {
            completeTask();
            releaseResources();
        }
    }

    /** Whether a transfer of the given kind must stop: stopped, another phase, duration over or byte limit reached. */
    public final boolean isStopping(TransferMode transferMode) {
        return finished || cancelled || transferMode != mode
                || SystemClock.elapsedRealtime() - startTime >= maxDuration
                || (byteLimit > 0 && bufferBytes >= byteLimit);
    }

    /** Opens a connection to a test server with the test's timeouts and no caching; below Android 5 HTTPS uses TLS 1.2. */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ((HttpsURLConnection) conn).setSSLSocketFactory(new TlsSocketFactory());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    final void post(SpeedTest.State state) {
        if (callback != null && !cancelled) {
            callback.onResult(stats, state);
        }
    }

    public enum TransferMode {LATENCY, DOWNLOAD, UPLOAD}
}
