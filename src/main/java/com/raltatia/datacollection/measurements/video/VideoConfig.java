package com.raltatia.datacollection.measurements.video;

/** The definition of a video test (platform, player and resource) a VideoMeasurement is created for; it only keeps it. */
public final class VideoConfig {
}
