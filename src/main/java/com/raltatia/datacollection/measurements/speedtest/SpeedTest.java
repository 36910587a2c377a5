package com.raltatia.datacollection.measurements.speedtest;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.speedtest.upload.UploadTest;

/**
 * One speed test: HTTP latency to the configured targets, then download, then upload, one phase after another on the
 * calling thread. Each phase reports its states to the ResultCallback; {@link #stop()} cancels the running test.
 */
public final class SpeedTest {
    static final int DOWNLOAD_THREADS = 3;
    static final int UPLOAD_THREADS = 3;
    static final long DOWNLOAD_BYTE_LIMIT = 100L * 1024 * 1024;
    static final long UPLOAD_BYTE_LIMIT = 50L * 1024 * 1024;

    private static volatile SpeedTest running;

    public final TransferStats stats = new TransferStats();
    private final ConfigRegistry config;
    private final ResultCallback callback;
    private volatile MeasurementTask task;
    private volatile boolean stopped;

    public SpeedTest(ConfigRegistry config, ResultCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    /** Cancels the running speed test, if any; it then reports no further state and no result. */
    public static void stop() {
        SpeedTest test = running;
        if (test != null) {
            test.stopped = true;
            MeasurementTask current = test.task;
            if (current != null) {
                current.cancelled = true;
                current.completeTask();
                current.releaseResources();
            }
        }
    }

    /** Runs the three phases; returns false when the test was stopped. */
    public boolean run() {
        stop();
        running = this;
        for (State state : State.values()) {
            state.failed = false;
        }
        runTask(new LatencyTest(config));
        runTask(new DownloadTest(DOWNLOAD_BYTE_LIMIT, DOWNLOAD_THREADS, config));
        runTask(new UploadTest(UPLOAD_BYTE_LIMIT, UPLOAD_THREADS, config));
        task = null;
        if (running == this) {
            running = null;
        }
        if (!stopped && callback != null) {
            callback.onResult(stats, State.JUST_COMPLETED);
        }
        return !stopped;
    }

    private void runTask(MeasurementTask next) {
        if (stopped) {
            return;
        }
        task = next;
        next.cancelled = stopped;
        next.run(stats, callback);
    }

    /** The test's state as reported to the ResultCallback; a phase that failed is flagged on its state. */
    public enum State {
        NOT_STARTED,
        PRE_TEST_RUNNING,
        PING_RUNNING,
        DL_PREPARING,
        DL_STARTED,
        DL_RUNNING,
        UL_PREPARING,
        UL_STARTED,
        UL_RUNNING,
        JUST_COMPLETED;

        volatile boolean failed;

        public boolean isFailed() {
            return failed;
        }
    }
}
