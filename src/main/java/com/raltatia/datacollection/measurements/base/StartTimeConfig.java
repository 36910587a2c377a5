package com.raltatia.datacollection.measurements.base;

/** Marks a measurement table whose rows are written at routine start and end: its time column is TIME + START suffix. */
public interface StartTimeConfig {
}
