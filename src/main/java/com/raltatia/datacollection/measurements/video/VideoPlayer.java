package com.raltatia.datacollection.measurements.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.j_2;
import com.raltatia.datacollection.AppContext;

import java.io.Serializable;

public final class VideoPlayer extends PlayerBase implements Serializable {
    private com.google.android.exoplayer2.ui.b_2 playerView;
    private float volume = 0f;

    boolean running = true;

    af player;

    @Override
    public final void setView(Object obj) {
        if (obj != null && obj instanceof com.google.android.exoplayer2.ui.b_2) {
            this.playerView = (com.google.android.exoplayer2.ui.b_2) obj;
        }
    }

    @Override
    public final void pause() {
        this.player.t();

        this.stopTracking();
        this.release();
    }

    @Override
    public final void resume() {
        this.player.t();

        this.startTracking();
        this.release();
    }

    @Override
    public final void load(final VideoSource source) {
        if (!source.hasUrl()) {
            if (!this.hasConnection()) {
                this.reportError("NO_CONNECTION");
            } else {
                this.reportError("EMPTY_URL");
            }
            this.release();
            return;
        }

        this.setSourceUrl(source.getUrl());

        int[] buffer = this.bufferConfig;
        ExoPlayerHolder holder = new ExoPlayerHolder();

        Context context = AppContext.context;

        if (holder.player == null) {
            com.google.android.exoplayer2.j.k bandwidthMeter = new com.google.android.exoplayer2.j.k();
            com.google.android.exoplayer2.i.a_2.a_3 trackFactory = new com.google.android.exoplayer2.i.a_2.a_3(bandwidthMeter);
            com.google.android.exoplayer2.i.c_2 trackSelector = new com.google.android.exoplayer2.i.c_2(trackFactory);
            com.google.android.exoplayer2.j.j allocator = new com.google.android.exoplayer2.j.j();
            e_2 loadControl = new e_2(allocator, buffer[0], buffer[1], buffer[2], buffer[3]);

            holder.player = j_2.a(new com.google.android.exoplayer2.g_2(context), trackSelector, loadControl);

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

        volume = this.hasView() ? 1f : 0f;

        this.player.a(volume);

        if (this.hasView()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    playerView.setPlayer(player);
                }
            });
        }

        final com.google.android.exoplayer2.g.h.a_2 mediaFactory = headFactory();
        this.player.a(new PlayerEventListener(this, this.player));

        // Starting parallel buffer monitor
        new Thread(new BufferMonitor(this, player)).start();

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

    private void playUrl(com.google.android.exoplayer2.g.h.a_2 mediaFactory, VideoSource source) {
        String url = source.getUrl();
        Uri uri = Uri.parse(url);

        if (source.isUnavailable()) {
            com.google.android.exoplayer2.g.h m1 = mediaFactory.a(uri);

            url = ((VideoUrlRequest) source).url2;
            Uri uri2 = Uri.parse(url);

            com.google.android.exoplayer2.g.h m2 = mediaFactory.a(uri2);
            com.google.android.exoplayer2.g.m m0 = new com.google.android.exoplayer2.g.m(m1, m2);
            this.player.a(m0);
        } else {
            com.google.android.exoplayer2.g.h mediaItem = mediaFactory.a(uri);
            this.player.a(mediaItem);
        }
    }

    private com.google.android.exoplayer2.g.h.a_2 headFactory() {
        com.google.android.exoplayer2.d.c_2 extractorsFactory = new com.google.android.exoplayer2.d.c_2();
        com.google.android.exoplayer2.j.m dataSourceFactory = new com.google.android.exoplayer2.j.m(AppContext.context,
                com.google.android.exoplayer2.k.w.a(AppContext.context, "exoPlayer"), new com.google.android.exoplayer2.j.k());

        com.google.android.exoplayer2.g.h.a_2 mediaFactory = new com.google.android.exoplayer2.g.h.a_2(dataSourceFactory);

        com.google.android.exoplayer2.k.a_2.b(!mediaFactory.b);
        mediaFactory.a = extractorsFactory;

        return mediaFactory;
    }

    private boolean hasView() {
        return this.playerView != null;
    }

    @Override
    public final long getPosition() {
        try {
            return this.player.l();
        } catch (IllegalStateException exception) {
            return -1;
        }
    }

    @Override
    public final int getBufferedPercent() {
        if (this.player != null) {
            long trackedPercent = this.player.m();
            int percent = (int) trackedPercent;

            return percent;
        } else {
            return -1;
        }
    }

    public final void release() {
        this.running = false;

        if (this.player != null) {
            this.player.h();
        }

        this.resetState();

        this.player = null;
        this.playerView = null;
        this.volume = 0f;
    }
}
