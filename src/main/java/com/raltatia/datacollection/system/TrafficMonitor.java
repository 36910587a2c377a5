/*
 * Shares the stats reader, the listener and a 30 ms sleep interval with TrafficPoller. The public
 * thread field is left to callers.
 */
package com.raltatia.datacollection.system;

public final class TrafficMonitor {
    public Thread thread;
    long intervalMs;
    TrafficStatsReader reader;
    TrafficListener listener;

    public TrafficMonitor(TrafficStatsReader reader, TrafficListener listener) {
        this.intervalMs = 30L;
        this.reader = reader;
        this.listener = listener;
    }
}
