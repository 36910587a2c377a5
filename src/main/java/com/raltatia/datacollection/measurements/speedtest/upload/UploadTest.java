/*
 * Runs the upload phase of a speed test. startTest builds the transfer channel, starts one
 * TransferWorker per configured thread and, when OS traffic counters are used, an extra monitor
 * thread, all released together by a shared CyclicBarrier. Workers and the monitor write into
 * fields inherited from MeasurementTask, such as finished, the byte totals and the sample times.
 * If no channel can be built the test aborts without starting any thread.
 */
package com.raltatia.datacollection.measurements.speedtest.upload;

import android.os.SystemClock;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.speedtest.MeasurementTask;
import com.raltatia.datacollection.measurements.speedtest.TransferChannel;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;
import com.raltatia.datacollection.system.TrafficCounts;
import com.raltatia.datacollection.system.Util;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public final class UploadTest extends MeasurementTask {

    /**
     * Extra barrier party used only in OS-traffic mode: it waits with the workers and then runs
     * monitorLoop on its own thread; an interrupted or broken barrier restores the interrupt flag
     * and skips monitoring.
     */
    private Runnable barrierWaiter = new Runnable() {
        @Override
        public final void run() {
            try {
                barrier.await();
                monitorLoop();
            } catch (InterruptedException | BrokenBarrierException ignore) {
                Thread.currentThread().interrupt();
            }
        }
    };

    /**
     * Channel shared by every worker; instanceof checks on it choose chunked streaming, a payload
     * prefix and response reading.
     */
    TransferChannel transfer;

    public UploadTest(long byteLimit, int threadCount, ConfigRegistry config) {
        super(byteLimit, threadCount, config);

        states = createStates(TransferMode.UPLOAD);
    }

    @Override
    protected final void startTest(TransferStats testStats) {
        prepare(TransferMode.UPLOAD, testStats);

        // getThreadCount adds one party in OS-traffic mode, matching the extra monitor thread
        // started below, so the barrier trips only when that thread has arrived too.
        barrier = new CyclicBarrier(getThreadCount());

        this.transfer = new UploadSetup(config, testStats.targets).build();
        if (transfer != null) {
            testStats.uploadCdn = transfer.getCdn();

            stats.trafficSource = this.usesOsTraffic() ? TransferStats.TrafficSource.OS_TRAFFIC : TransferStats.TrafficSource.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
            for (int i = 0; i < threadCount; i++) {
                new Thread(new TransferWorker(this)).start();
            }

            if (usesOsTraffic()) {
                new Thread(barrierWaiter).start();
            }

            this.startMonitoring();
            // Host resolution starts after the threads; HostCallback fills in the upload IP and
            // host on stats.
            resolve(this.transfer.getHost(), new HostCallback(this));
        } else {
            abort();
        }
    }

    @Override
    public final int getThreadCount() {
        return super.getThreadCount() + (this.usesOsTraffic() ? 1 : 0);
    }

    /**
     * Synchronized so concurrent workers do not lose increments to bufferBytes.
     */
    final synchronized void addBytes(long size) {
        bufferBytes += size;
    }

    final void finish() {
        this.completeTask();
        this.releaseResources();
    }

    /**
     * Samples OS transmit counters about every 30 ms until finished, passing the bytes sent since
     * the previous snapshot to recordTraffic. The first tick of the test only sets lastRecordTime,
     * guarded by firstByteSeen; later ticks record time since that point and the uploadBytes
     * total, and ask for a completion check once at least 1 ms has been recorded.
     */
    public final void monitorLoop() {
        long lastTick = 0;

        long now = 0;
        TrafficCounts measurement = this.counters.snapshot();
        while (!this.finished) {
            now = SystemClock.elapsedRealtime();

            if (now > (lastTick + 30L)) {
                lastTick = now;

                TrafficCounts current = this.counters.snapshot();
                TrafficCounts diff = Util.diff(measurement, current);

                this.recordTraffic(diff.txBytes);

                boolean firstSample = false;
                if (!this.firstByteSeen.getAndSet(true) && !this.finished) {
                    this.lastRecordTime = now;

                    firstSample = true;
                }

                if (!firstSample) {
                    this.lastSampleTime = SystemClock.elapsedRealtime();

                    stats.recordUploadTime(now - lastRecordTime);
                    stats.recordUploadSize(uploadBytes);
                    if (stats.uploadTime >= 1L) {
                        finishIfComplete();
                    }
                }

                // The new snapshot becomes the base, so the next diff covers only the following
                // interval.
                measurement = current;
            }
        }
    }

}
