package com.raltatia.datacollection.system;

/** Told by TrafficMonitor of this app's traffic since the monitor started. */
public interface TrafficListener {
    void onTraffic(TrafficCounts counts);
}
