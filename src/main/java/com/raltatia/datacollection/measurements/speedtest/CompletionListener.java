package com.raltatia.datacollection.measurements.speedtest;

/** Told once when a test (speed test, video test) has finished and its result can be read. */
public interface CompletionListener {
    void onComplete();
}
