/*
 * Until its thread is interrupted, this repeatedly reads the app's byte counters and passes
 * Util.diff of the first reading and the current one to the listener, then sleeps for
 * monitor.intervalMs. The baseline taken at the start is never replaced, so every report is
 * measured from when run began.
 */
package com.raltatia.datacollection.system;

public final class TrafficPoller implements Runnable {
    final TrafficMonitor monitor;

    public TrafficPoller(TrafficMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        TrafficCounts previousCounts = monitor.reader.snapshot();
        while (!Thread.currentThread().isInterrupted()) {
            TrafficCounts currentCounts = monitor.reader.snapshot();
            TrafficCounts diffCounts = Util.diff(previousCounts, currentCounts);
            long rxBytes = diffCounts.rxBytes;
            long txBytes = diffCounts.txBytes;
            // 1048576 is 2^20, so these values are in mebibytes.
            double rxMb = (double) rxBytes / 1048576d;
            double txMb = (double) txBytes / 1048576d;
            String trafficFormatted =
                    String.format("[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB", rxMb, txMb);
            monitor.listener.onTraffic(diffCounts);
            Util.sleep(monitor.intervalMs);
        }
    }
}
