/*
 * Received and transmitted byte counts, either raw TrafficStats totals or the difference between
 * two readings.
 */
package com.raltatia.datacollection.system;

public final class TrafficCounts {
    public long rxBytes;
    public long txBytes;

    public TrafficCounts(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }
}
