package com.raltatia.datacollection.measurements.video;

import android.view.Surface;

public final class PlayerEventListener implements com.google.android.exoplayer2.f.f, com.google.android.exoplayer2.l.h,
        com.google.android.exoplayer2.y.b_2 {

    private VideoPlayer owner;
    private com.google.android.exoplayer2.y player;
    private boolean started = false;

    public PlayerEventListener(VideoPlayer owner, com.google.android.exoplayer2.y player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void a(boolean isLoading) {
        new StringBuilder("onLoadingChanged() called with: isLoading = [").append(isLoading).append("]");
    }

    @Override
    public final void a(boolean playWhenReady, int playbackState) {
        new StringBuilder("onPlayerStateChanged() called with: playWhenReady = [")
                .append(playWhenReady).append("], playbackState = [")
                .append(playbackState).append("]");

        // playback states: 1 idle, 2 buffering, 3 ready, 4 ended
        switch (playbackState) {
            case 1:
                break;
            case 2:
                this.owner.onBuffering();
                break;
            case 3:
                if (!started) {
                    this.started = true;
                    this.owner.recordPlayerTime(this.player.l());

                    VideoPlayer video = this.owner;
                    video.markPrepared();
                    try {
                        video.player.a(true);
                        video.markStarted();
                        video.markPlaying();
                    } catch (IllegalStateException e) {
                        video.pause();
                    }
                }
                this.owner.markReady();
                break;
            case 4:
                break;
        }
    }

    @Override
    public final void a() {
    }

    @Override
    public final void a(int reason, long duration) {
    }

    @Override
    public final void e() {
        this.owner.stopTracking();
        this.owner.release();
    }

    @Override
    public final void a(com.google.android.exoplayer2.w playbackParameters) {
        new StringBuilder("onPlaybackParametersChanged() called with: playbackParameters = [")
                .append(playbackParameters).append("]");
    }

    @Override
    public final void a(com.google.android.exoplayer2.f.a_2 metadata) {
        new StringBuilder("onMetadata() called with: metadata = [")
                .append(metadata).append("]");
    }

    @Override
    public final void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        this.owner.setVideoSize(width, height);
    }

    @Override
    public final void a(Surface surface) {
        new StringBuilder("onRenderedFirstFrame() called with: surface = [").append(surface).append("]");

        this.owner.markPlaying();
    }

    @Override
    public final void f() {
    }

    @Override
    public final void a(com.google.android.exoplayer2.b.d counters) {
    }

    @Override
    public final void a(com.google.android.exoplayer2.n textFormat) {
    }

    @Override
    public final void b(com.google.android.exoplayer2.b.d counters) {
    }

    @Override
    public final void a(String trackType, long totalBytesLoaded, long currentBytesPerSecond) {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void d() {
    }
}
