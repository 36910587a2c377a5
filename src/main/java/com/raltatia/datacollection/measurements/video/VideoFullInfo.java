/*
 * Carries extra quality values for one playback; VideoMeasurement.onTestCompleted copies six of
 * its fields into the measurement result, and toString prints all seven.
 */
package com.raltatia.datacollection.measurements.video;

public final class VideoFullInfo {
    double initialBufferTime;
    double stallingRatio;
    double videoPlayDuration;
    double videoBitrate;
    int videoResolution;
    int videoCode;
    int videoCodeProfile;

    @Override
    public final String toString() {
        return "VideoFullInfo{initialBufferTime=" + this.initialBufferTime + ", stallingRatio=" + this.stallingRatio + ", videoPlayDuration=" + this.videoPlayDuration + ", videoBitrate=" + this.videoBitrate + ", videoResolution=" + this.videoResolution + ", videoCode=" + this.videoCode + ", videoCodeProfile=" + this.videoCodeProfile + "}";
    }
}
