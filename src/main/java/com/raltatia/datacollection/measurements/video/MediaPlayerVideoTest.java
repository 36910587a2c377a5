/*
 * Runs one video playback test on an Android MediaPlayer and feeds its events into the PlayerBase
 * recording methods. startPlayback checks the URL, wires this object in as every MediaPlayer
 * listener and prepares asynchronously; onPrepared starts playback, and the info, buffering, size
 * and seek callbacks record progress as it happens. Every ending path goes through onCompletion:
 * stopPlayback and onError report failure, releasePlayback reports a finished test, and setup
 * errors or an empty URL end there too. onCompletion releases the player and swaps in a fresh
 * PlayerHandle, so the same object can run another test.
 */
package com.raltatia.datacollection.measurements.video;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.raltatia.datacollection.system.Logger;

import java.io.IOException;
import java.io.Serializable;

public final class MediaPlayerVideoTest extends PlayerBase
  implements MediaPlayerListener, Serializable
{
  private SurfaceHolder surfaceHolder;
  /**
   * Replaced by a new handle in onCompletion, so a caller's reference to the old handle goes stale
   * after each run.
   */
  private MediaPlayerVideoTest.PlayerHandle player;
  private float volume = 1.0F;
  /**
   * Set by the first onPrepared and cleared in onCompletion, so a second prepared callback in the
   * same run is ignored.
   */
  private boolean prepared = false;

  public MediaPlayerVideoTest(MediaPlayerVideoTest.PlayerHandle paramPlayerHandle)
  {
    this.player = paramPlayerHandle;
  }

  @Override
  public final void setSurface(Object surface)
  {
    // A null or non-SurfaceHolder argument is ignored and leaves any earlier holder in place.
    if ((surface != null) && ((surface instanceof SurfaceHolder)))
      this.surfaceHolder = ((SurfaceHolder) surface);
  }

  @Override
  public final void stopPlayback()
  {
    if (surfaceHolder != null)
    {
      this.surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }
    // Reports the test as failed, then tears down; releasePlayback follows the same path but calls
    // onTestFinished instead.
    onTestFailed();
    onCompletion(this.player);
  }

  @Override
  public final void releasePlayback()
  {
    if (surfaceHolder != null)
    {
      surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }
    onTestFinished();
    onCompletion(this.player);
  }

  @Override
  public final void startPlayback(VideoSource source)
  {
    String url = source.getUrl();
    if (TextUtils.isEmpty(url))
    {
      // Picks the error code: with no connection an empty URL is reported as NO_CONNECTION,
      // otherwise as EMPTY_URL. Either way, teardown runs and no player call is made.
      if (!hasConnection())
        reportError("NO_CONNECTION");
      else
        reportError("EMPTY_URL");
      onCompletion(this.player);
      return;
    }
    setResource(url);
    try
    {
      // without a surface the test runs muted
      if (this.surfaceHolder != null)
      {
        this.player.setDisplay(this.surfaceHolder);
        this.volume = 1.0F;
      }
      else
      {
        this.volume = 0.0F;
      }
      this.player.setVolume(this.volume, this.volume);
      // Listeners are set before prepareAsync so the prepared callback reaches this object.
      // MediaPlayer also requires the stream type and data source to be set before preparing.
      this.player.setOnPreparedListener(this);
      this.player.setOnBufferingUpdateListener(this);
      this.player.setOnCompletionListener(this);
      this.player.setOnErrorListener(this);
      this.player.setOnInfoListener(this);
      this.player.setOnSeekCompleteListener(this);
      this.player.setOnVideoSizeChangedListener(this);
      this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.player.setDataSource(url);
      // Returns at once; playback continues in onPrepared or ends in onError.
      this.player.prepareAsync();
    } catch (IOException e) {
      // Every setup exception takes the failure path, which also resets the player for the next
      // run.
      stopPlayback();
    } catch (IllegalStateException e) {
      stopPlayback();
    } catch (IllegalArgumentException e) {
        stopPlayback();
    } catch (SecurityException e) {
        stopPlayback();
    }
  }

  @Override
  public final int getCurrentPosition()
  {
    try
    {
      // Returns -1 when the player rejects the call in its current state.
      return this.player.getCurrentPosition();
    } catch (IllegalStateException e) {
        return -1;
    }
  }

  @Override
  public final long getDuration() {
    try {
      return this.player.getDuration();
    } catch (IllegalStateException e) {
        return -1L;
    }
  }

  @Override
  public final void onBufferingUpdate(MediaPlayer paramMediaPlayer, int paramInt) {
    recordBufferingUpdate(paramInt);
  }

  @Override
  public final void onCompletion(MediaPlayer paramMediaPlayer) {
    try {
      // Reset and release are guarded separately, so a failure in reset still lets release run.
      this.player.reset();
    }
    catch (IllegalStateException ignored) {}

    try {
      this.player.release();
    }
    catch (IllegalStateException ignored) {}

    onPlayerReleased();
    // The new handle starts without a display or listeners. The holder is cleared too, so the next
    // test needs setSurface again or it runs muted.
    this.player = new MediaPlayerVideoTest.PlayerHandle();
    this.surfaceHolder = null;
    this.volume = 1.0F;
    this.prepared = false;
  }

  @Override
  public final boolean onError(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2) {
    Logger.warn("MediaPlayerVideoTest", "onError() called with: mediaPlayer = [" + paramMediaPlayer + "], what = [" + paramInt1 + "], extra = [" + paramInt2 + "]");
    onTestFailed();
    onCompletion(this.player);
    return false;
  }

  @Override
  public final boolean onInfo(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2) {
    // Returns true only for the three codes handled below; any other code returns false and
    // records nothing.
    boolean bool = false;
    switch (paramInt1)
    {
    default:
      break;
    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
      recordBufferingStart();
      bool = true;
      break;
    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
      recordFirstFrame();
      bool = true;
      break;
    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
      recordBufferingEnd();
      bool = true;
    }

    return bool;
  }

  @Override
  public final void onPrepared(MediaPlayer paramMediaPlayer) {
    if (this.prepared) {
      return;
    }
    this.prepared = true;
    // Stores -1 when getDuration throws IllegalStateException.
    setResourceDuration(getDuration());
    recordPrepared();
    try {
      this.player.start();
      recordPlaybackStarted();
      // The first frame is recorded right after start; a later rendering-start info event calls
      // recordFirstFrame again.
      recordFirstFrame();
      return;
    }
    catch (IllegalStateException ignored) {
        stopPlayback();
    }
  }

  @Override
  public final void onVideoSizeChanged(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2) {
    recordVideoSize(paramInt1, paramInt2);
  }

  @Override
  public final void onSeekComplete(MediaPlayer paramMediaPlayer) {
    // A null or false seeking flag means no seek is being timed, so the callback is ignored.
    if ((this.seeking == null) || (!this.seeking.booleanValue()))
    {
      return;
    }
    this.seekCount += 1L;
    // seekTime held the start timestamp and now becomes the elapsed time. For example, a start at
    // 10000 and completion at 10350 gives 350, which is added to totalSeekTime.
    this.seekTime = SystemClock.uptimeMillis() - this.seekTime;
    this.totalSeekTime += this.seekTime;
    recordSeekEnd();
    this.callback.onSeekEnded();
    addEvent("VIDEO_SEEK_END", (ResultRecord.NamedValue[]) null);
    this.seeking = false;
  }

  /**
   * A MediaPlayer subtype that also implements Serializable; it has no members of its own.
   */
  public static final class PlayerHandle extends MediaPlayer
          implements Serializable
  {
  }
}
