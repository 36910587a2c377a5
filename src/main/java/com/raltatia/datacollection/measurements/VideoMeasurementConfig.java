package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.config.NetworkSettings;
import com.raltatia.datacollection.schedules.types.ScheduleType;

/**
 * The instruction of a video test run: besides the run's own fields, the surface the video is shown on (null runs the
 * test muted and unseen), the video test settings and the player's four buffer durations in ms (min buffer, max buffer,
 * buffer for playback, buffer for playback after rebuffer; null falls back to the configured defaults).
 */
public class VideoMeasurementConfig extends MeasurementConfig {
    public transient Object surface;
    public transient NetworkSettings networkSettings;
    public int[] bufferSettings;

    public VideoMeasurementConfig(String name, ColumnMarkers.MeasurementType type, ScheduleType event, boolean reportResults) {
        super(name, type, event, reportResults);
    }
}
