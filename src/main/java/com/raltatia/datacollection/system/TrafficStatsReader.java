/*
 * Reads the bytes received and sent by this app's uid from Android TrafficStats. The uid is
 * captured once, at construction.
 */
package com.raltatia.datacollection.system;

import android.net.TrafficStats;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TrafficStatsReader {
    public final int uid = android.os.Process.myUid();
    public AtomicBoolean running;

    public final TrafficCounts snapshot() {
        // TrafficStats returns UNSUPPORTED (-1) where per-uid statistics are not available.
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);

        return new TrafficCounts(rx, tx);
    }
}
