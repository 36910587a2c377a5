/*
 * Turns ExoPlayer analytics callbacks into calls on the owning VideoPlayer: buffering start and
 * end, the first ready state, video size, the first rendered frame and errors. Most other
 * callbacks are empty or only build trace strings. The started flag makes the first STATE_READY
 * behave differently from later ones.
 */
package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

public final class PlayerEventListener implements AnalyticsListener {

    private VideoPlayer owner;
    private com.google.android.exoplayer2.Player player;
    /**
     * Set on the first STATE_READY so duration, prepared and playback start are recorded once per
     * listener.
     */
    private boolean started = false;

    public PlayerEventListener(VideoPlayer owner, com.google.android.exoplayer2.Player player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        new StringBuilder("onLoadingChanged() called with: isLoading = [").append(isLoading).append("]");
    }

    @Override
    public final void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        new StringBuilder("onPlayerStateChanged() called with: playWhenReady = [")
                .append(playWhenReady).append("], playbackState = [")
                .append(playbackState).append("]");

        // playback states: 1 idle, 2 buffering, 3 ready, 4 ended
        switch (playbackState) {
            case com.google.android.exoplayer2.Player.STATE_IDLE:
                break;
            // Every entry into buffering, including the initial load after prepare, marks a
            // buffering start on the owner.
            case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                this.owner.recordBufferingStart();
                break;
            case com.google.android.exoplayer2.Player.STATE_READY:
                // On the first ready state: store the duration, record prepared, then start
                // playback and record playback start and first frame. If setPlayWhenReady throws
                // IllegalStateException, the playback is stopped and reported as failed.
                // recordFirstFrame is also called from onRenderedFirstFrame, so the owner may
                // receive it twice.
                if (!started) {
                    this.started = true;
                    this.owner.setResourceDuration(this.player.getDuration());

                    this.owner.recordPrepared();
                    try {
                        this.owner.player.setPlayWhenReady(true);
                        this.owner.recordPlaybackStarted();
                        this.owner.recordFirstFrame();
                    } catch (IllegalStateException e) {
                        this.owner.stopPlayback();
                    }
                }
                // Runs on every ready state, first or not, so a ready state after rebuffering
                // closes the buffering span opened above.
                this.owner.recordBufferingEnd();
                break;
            case com.google.android.exoplayer2.Player.STATE_ENDED:
                break;
        }
    }

    @Override
    public final void onSeekProcessed(EventTime eventTime) {
    }

    @Override
    public final void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
    }

    @Override
    public final void onPlayerError(EventTime eventTime, com.google.android.exoplayer2.ExoPlaybackException error) {
        // Any player error marks the test failed and releases the player, which also ends
        // BufferMonitor by clearing running.
        this.owner.onTestFailed();
        this.owner.release();
    }

    @Override
    public final void onPlaybackParametersChanged(EventTime eventTime, com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
        new StringBuilder("onPlaybackParametersChanged() called with: playbackParameters = [")
                .append(playbackParameters).append("]");
    }

    @Override
    public final void onMetadata(EventTime eventTime, com.google.android.exoplayer2.metadata.Metadata metadata) {
        new StringBuilder("onMetadata() called with: metadata = [")
                .append(metadata).append("]");
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, com.google.android.exoplayer2.video.VideoSize videoSize) {
        // Reports the decoded width and height each time the size changes.
        this.owner.recordVideoSize(videoSize.width, videoSize.height);
    }

    @Override
    public final void onRenderedFirstFrame(EventTime eventTime, Object surface, long renderTimeMs) {
        new StringBuilder("onRenderedFirstFrame() called with: surface = [").append(surface).append("]");

        // Records the first-frame time when ExoPlayer renders to the surface.
        this.owner.recordFirstFrame();
    }

    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, com.google.android.exoplayer2.Player.PositionInfo oldPosition, com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onVideoEnabled(EventTime eventTime, com.google.android.exoplayer2.decoder.DecoderCounters counters) {
    }

    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, com.google.android.exoplayer2.Format format, com.google.android.exoplayer2.decoder.DecoderReuseEvaluation decoderReuseEvaluation) {
    }

    @Override
    public final void onVideoDisabled(EventTime eventTime, com.google.android.exoplayer2.decoder.DecoderCounters counters) {
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public final void onTimelineChanged(EventTime eventTime, int reason) {
    }

    @Override
    public final void onTracksChanged(EventTime eventTime, com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
    }

    @Override
    public final void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
    }
}
