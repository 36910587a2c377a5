/*
 * Adapts a PlayerBase video test to the SimpleMeasurement interface. attach makes this object the
 * player's callback and passes it network settings, a surface and four buffer values. When the
 * test reports completion, onTestCompleted copies the VideoResultData into a
 * VideoMeasurementResult, which getDataProvider exposes for serialization, and then notifies the
 * registered CompletionListeners. The other callbacks are empty, except onCurrentTimeUpdated,
 * which writes the playback position into the process-wide PlaybackClock.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.NetworkConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.VideoMeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.measurements.speedtest.CompletionListener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VideoMeasurement
  implements SimpleMeasurement, VideoTestCallback
{

  private final VideoConfig config;
  private final PlayerBase videoTest;
  /**
   * Created once and filled in place by each onTestCompleted, so a later test overwrites the
   * values of an earlier one.
   */
  private final VideoMeasurementResult result;
  
  /**
   * Public and copy-on-write, so listeners can be added or removed from any thread, even while a
   * notification loop is running.
   */
  public final List<CompletionListener> listeners;

  public VideoMeasurement(PlayerBase videoTest, VideoConfig videoConfig) {
      this.videoTest = videoTest;
      this.config = videoConfig;
      this.result = new VideoMeasurementResult();
      this.listeners = new CopyOnWriteArrayList<CompletionListener>();
  }

  @Override
  public final ValueSerializer getDataProvider() {
    return this.result;
  }

  @Override
  public final void attach(MeasurementConfig measurementConfig) {
    // Until attach runs, the player's callback does not point here and completion is not captured.
    // Passing a config that is not a VideoMeasurementConfig throws ClassCastException.
    this.videoTest.callback = this;
      this.videoTest.networkSettings = ((VideoMeasurementConfig) measurementConfig).networkSettings;
      this.videoTest.setSurface(((VideoMeasurementConfig) measurementConfig).surface);
      int[] bufferSettings = ((VideoMeasurementConfig) measurementConfig).bufferSettings;
      // Only an array of exactly four entries is used as given; null or any other length is
      // replaced wholesale.
      boolean valid = (bufferSettings != null) && (bufferSettings.length == 4);
      if (!valid) {
          // fall back to the configured defaults
          bufferSettings = new int[4];
          NetworkConfig networkConfig = ConfigRegistry.getInstance().config;
          // Slot order is min buffer, max buffer, buffer before playback, and buffer before
          // playback after a rebuffer.
          bufferSettings[0] = networkConfig.getVideoMinBufferMs();
          bufferSettings[1] = networkConfig.getVideoMaxBufferMs();
          bufferSettings[2] = networkConfig.getVideoBufferForPlaybackMs();
          bufferSettings[3] = networkConfig.getVideoBufferForPlaybackAfterRebufferMs();
      }

      this.videoTest.bufferSettings = bufferSettings;
  }

  @Override
  public final void onTestStarted() {
  }

  @Override
  public final void onResourceResolved(String resource) {
      this.result.resourceUsed = resource;
  }

  @Override
  public final void onPlayerPreparing() {
  }

  @Override
  public final void onTestCompleted(VideoResultData resultData) {
      // Copies every field before notifying listeners, so they see the complete result.
      this.result.resourceDuration = resultData.resourceDuration;
      this.result.initialisationTime = resultData.initialisationTime;
      this.result.timeToFirstFrame = resultData.timeToFirstFrame;
      this.result.events = resultData.events;
      this.result.trafficEvents = resultData.trafficEvents;
      this.result.bufferingUpdates = resultData.bufferingUpdates;
      this.result.networkChanged = resultData.networkChanged;
      this.result.bufferingCounter = resultData.bufferingCounter;
      this.result.bufferingTime = resultData.bufferingTime;
      this.result.seekingCounter = resultData.seekingCounter;
      this.result.seekingTime = resultData.seekingTime;
      this.result.platformTested = resultData.platformTested;
      this.result.interfaceUsed = resultData.interfaceUsed;
      this.result.ip = resultData.ip;
      this.result.host = resultData.host;
      this.result.testDuration = resultData.testDuration;
      this.result.bitrate = resultData.bitrate;
      this.result.mime = resultData.mime;
      this.result.videoHeight = resultData.videoHeight;
      this.result.videoWidth = resultData.videoWidth;
      this.result.codec = resultData.codec;
      this.result.profile = resultData.profile;
      this.result.level = resultData.level;

      VideoFullInfo videoInfo = resultData.requestedVideoInfo;
      // When no full info was supplied, these six result fields keep their -1 defaults.
      if (videoInfo != null) {
          this.result.initialBufferTime = videoInfo.initialBufferTime;
          this.result.stallingRatio = videoInfo.stallingRatio;
          this.result.videoPlayDuration = videoInfo.videoPlayDuration;
          this.result.videoResolution = videoInfo.videoResolution;
          this.result.videoCode = videoInfo.videoCode;
          this.result.videoCodeProfile = videoInfo.videoCodeProfile;
      }
      this.result.timeoutReason = resultData.timeoutReason;

      this.result.requestedVideoLength = resultData.requestedVideoLength;
      this.result.qualityChanged = resultData.qualityChanged;
      this.result.requestedQuality = resultData.requestedQuality;

      // The iterator works on a snapshot, so listeners added during notification are not called
      // this time.
      Iterator<CompletionListener> it = this.listeners.iterator();
      while (it.hasNext()) {
          it.next().onComplete();
      }
      this.result.toString();
  }

  @Override
  public final void onPlaybackStarted() {
  }

  @Override
  public final void onCurrentTimeUpdated(int paramInt) {
      // Shared by every VideoMeasurement in the process; the last update from any test wins.
      PlaybackClock.CURRENT_TIME.currentTime = Integer.valueOf(paramInt);
  }

  @Override
  public final void onBufferingStarted() {
  }

  @Override
  public final void onBufferingEnded() {
  }

  @Override
  public final void onSeekEnded() {
  }

  @Override
  public final void onPlaybackCompleted() {
  }

  @Override
  public final void onPlaybackFailed() {
  }

  @Override
  public final ColumnMarkers.MeasurementType getType() {
    return this.config.type;
  }

  @Override
  public final int count() {
    return 2500;
  }

  /**
   * A single-constant enum used as a process-wide holder for the current playback time; it starts
   * at -1 until the first update.
   */
  public static enum PlaybackClock {
      CURRENT_TIME;

      Integer currentTime;

      PlaybackClock() {
          this.currentTime = -1;
      }
  }

  /**
   * Integer event codes 1 through 15, also gathered into a private array in ascending order.
   */
  public static final class EventCodes {
      public static final int EVENT_CODE_1 = 1;
      public static final int EVENT_CODE_10 = 10;
      public static final int EVENT_CODE_11 = 11;
      public static final int EVENT_CODE_12 = 12;
      public static final int EVENT_CODE_13 = 13;
      public static final int EVENT_CODE_14 = 14;
      public static final int EVENT_CODE_15 = 15;
      public static final int EVENT_CODE_2 = 2;
      public static final int EVENT_CODE_3 = 3;
      public static final int EVENT_CODE_4 = 4;
      public static final int EVENT_CODE_5 = 5;
      public static final int EVENT_CODE_6 = 6;
      public static final int EVENT_CODE_7 = 7;
      public static final int EVENT_CODE_8 = 8;
      public static final int EVENT_CODE_9 = 9;
      private static final int[] EVENT_CODES = new int[]{EVENT_CODE_1, EVENT_CODE_2, EVENT_CODE_3, EVENT_CODE_4, EVENT_CODE_5, EVENT_CODE_6, EVENT_CODE_7, EVENT_CODE_8, EVENT_CODE_9, Integer.valueOf(10), Integer.valueOf(11), Integer.valueOf(12), Integer.valueOf(13), Integer.valueOf(14), Integer.valueOf(15)};
      
      protected EventCodes() {
      }
  }

}
