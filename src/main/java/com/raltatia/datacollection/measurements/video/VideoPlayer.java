/*
 * Plays one video URL, or two URLs merged into one source, with ExoPlayer and reports the test's
 * progress through PlayerBase hooks. startPlayback checks the source, builds the player with the
 * configured buffer durations, records those settings, attaches PlayerEventListener and starts
 * BufferMonitor, then prepares the media, on the main thread when a SurfaceView is set. release
 * ends monitoring through the running flag, releases the player and drops the view.
 */
package com.raltatia.datacollection.measurements.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.raltatia.datacollection.AppContext;

import java.io.Serializable;

public final class VideoPlayer extends PlayerBase implements Serializable {
    /**
     * Set only by setSurface with a SurfaceView; its presence turns on sound and main-thread
     * setup.
     */
    private android.view.SurfaceView playerView;
    private float volume = 0f;

    /**
     * Read by BufferMonitor's loop; release sets it to false to end polling.
     */
    boolean running = true;

    /**
     * Null before startPlayback builds it and after release; stopPlayback and releasePlayback
     * expect it to be set.
     */
    SimpleExoPlayer player;

    @Override
    public final void setSurface(Object surface) {
        if (surface != null && surface instanceof android.view.SurfaceView) {
            this.playerView = (android.view.SurfaceView) surface;
        }
    }

    @Override
    public final void stopPlayback() {
        // Failure path: stop, report failure to the base class, then release.
        this.player.stop();

        this.onTestFailed();
        this.release();
    }

    @Override
    public final void releasePlayback() {
        // Success path: the same order, reporting the test finished instead of failed.
        this.player.stop();

        this.onTestFinished();
        this.release();
    }

    @Override
    public final void startPlayback(final VideoSource source) {
        // A source without a usable URL ends the test at once; the error code tells a missing
        // connection apart from an empty URL.
        if (!source.hasUrl()) {
            if (!this.hasConnection()) {
                this.reportError("NO_CONNECTION");
            } else {
                this.reportError("EMPTY_URL");
            }
            this.release();
            return;
        }

        this.setResource(source.getUrl());

        int[] buffer = this.bufferSettings;
        ExoPlayerHolder holder = new ExoPlayerHolder();

        Context context = AppContext.context;

        if (holder.player == null) {
            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(context).build();
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(context, trackFactory);
            com.google.android.exoplayer2.upstream.DefaultAllocator allocator = new com.google.android.exoplayer2.upstream.DefaultAllocator(true, com.google.android.exoplayer2.C.DEFAULT_BUFFER_SEGMENT_SIZE);
            // buffer must hold at least four durations in the order the builder takes them:
            // minimum, maximum, needed to start playback, and needed after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(buffer[0], buffer[1], buffer[2], buffer[3]).build();

            holder.player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

        }
        this.player = holder.player;

        int minBufferMs           = buffer[0];
        int maxBufferMs           = buffer[1];
        int bufferForPlaybackMs   = buffer[2];
        int bufferForPlaybackAfterRebufferMs = buffer[3];

        this.recordSetting("MIN_BUFFER_MS", minBufferMs);
        this.recordSetting("MAX_BUFFER_MS", maxBufferMs);
        this.recordSetting("BUFFER_FOR_PLAYBACK_MS", bufferForPlaybackMs);
        this.recordSetting("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS", bufferForPlaybackAfterRebufferMs);

        // Sound is on only when a view is attached; runs without a view play muted.
        volume = this.hasView() ? 1f : 0f;

        this.player.setVolume(volume);

        if (this.hasView()) {
            // Posted to the main looper so the surface view is set on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    player.setVideoSurfaceView(playerView);
                }
            });
        }

        final com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory mediaFactory = headFactory();
        // The listener is added before prepare so the first buffering and ready states reach it.
        this.player.addAnalyticsListener(new PlayerEventListener(this, this.player));

        // Starting parallel buffer monitor
        new Thread(new BufferMonitor(this, player)).start();

        // With a view, preparation is posted after the surface post on the same main looper, so it
        // runs after the surface is set; without a view, prepare runs on the calling thread.
        if (hasView()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    playUrl(mediaFactory, source);
                }
            });
        } else {
            playUrl(mediaFactory, source);
        }
    }

    private void playUrl(com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory mediaFactory, VideoSource source) {
        String url = source.getUrl();
        Uri uri = Uri.parse(url);

        // The cast expects any source reporting a second URL to be a VideoUrlRequest; both URLs
        // become progressive sources played together through MergingMediaSource.
        if (source.hasSecondUrl()) {
            com.google.android.exoplayer2.source.MediaSource firstSource = mediaFactory.createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));

            url = ((VideoUrlRequest) source).url2;
            Uri uri2 = Uri.parse(url);

            com.google.android.exoplayer2.source.MediaSource secondSource = mediaFactory.createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri2));
            com.google.android.exoplayer2.source.MergingMediaSource merged = new com.google.android.exoplayer2.source.MergingMediaSource(firstSource, secondSource);
            this.player.prepare(merged);
        } else {
            com.google.android.exoplayer2.source.MediaSource mediaItem = mediaFactory.createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));
            this.player.prepare(mediaItem);
        }
    }

    /**
     * Progressive source factory using default extractors and a data source with its own bandwidth
     * meter, separate from the player's meter.
     */
    private com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory headFactory() {
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(AppContext.context,
                com.google.android.exoplayer2.util.Util.getUserAgent(AppContext.context, "exoPlayer"), new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(AppContext.context).build());

        com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory mediaFactory = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);

        return mediaFactory;
    }

    private boolean hasView() {
        return this.playerView != null;
    }

    /**
     * Returns -1 when the player throws IllegalStateException.
     */
    @Override
    public final long getDuration() {
        try {
            return this.player.getDuration();
        } catch (IllegalStateException exception) {
            return -1;
        }
    }

    @Override
    public final int getCurrentPosition() {
        // Returns -1 before the player is built or after release.
        if (this.player != null) {
            return (int) this.player.getCurrentPosition();
        } else {
            return -1;
        }
    }

    /**
     * Clears running first so BufferMonitor stops; the player is released before onPlayerReleased
     * runs, then references are dropped. A second call skips the player release because the field
     * is already null.
     */
    public final void release() {
        this.running = false;

        if (this.player != null) {
            this.player.release();
        }

        this.onPlayerReleased();

        this.player = null;
        this.playerView = null;
        this.volume = 0f;
    }
}
