package com.raltatia.datacollection.measurements.video;

/** What a PlayerBase reports to its measurement while a video test runs. */
public interface VideoTestCallback {
    void onTestStarted();

    void onResourceResolved(String resource);

    void onPlayerPreparing();

    void onTestCompleted(VideoResultData resultData);

    void onPlaybackStarted();

    void onCurrentTimeUpdated(int positionMs);

    void onBufferingStarted();

    void onBufferingEnded();

    void onSeekEnded();

    void onPlaybackCompleted();

    void onPlaybackFailed();
}
