/*
 * Pairs a set of received and sent byte counts with the time they were taken.
 */
package com.raltatia.datacollection.system;

public final class TimedTraffic {
    public TrafficCounts counts;
    public long timestamp;

    public TimedTraffic(TrafficCounts counts, long timestamp) {
        this.counts = counts;
        this.timestamp = timestamp;
    }
}
