package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.measurements.ColumnMarkers;

/** The definition of a video test a VideoMeasurement is created for: its platform and player, as the upload type. */
public final class VideoConfig {
    final ColumnMarkers.MeasurementType type;

    public VideoConfig(ColumnMarkers.MeasurementType type) {
        this.type = type;
    }
}
