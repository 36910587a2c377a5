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
            long totalRxMb = diffCounts.rxBytes;
            long totalTxMb = diffCounts.txBytes;
            double totalRxMbFormatted = (double) totalRxMb / 1048576d;
            double totalTxMbFormatted = (double) totalTxMb / 1048576d;
            String trafficFormatted =
                    String.format("[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB", totalRxMbFormatted, totalTxMbFormatted);
            monitor.listener.onTraffic(diffCounts);
            Util.sleep(monitor.intervalMs);
        }
    }
}
