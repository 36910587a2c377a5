/*
 * Pairs a start value with the uptime elapsed since begin, computed once in the constructor.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.SystemClock;

public final class TimedSpan {
    long startTime;
    long elapsedTime;

    TimedSpan(long start, long begin) {
        this.startTime = start;
        this.elapsedTime = SystemClock.uptimeMillis() - begin;
    }
}
