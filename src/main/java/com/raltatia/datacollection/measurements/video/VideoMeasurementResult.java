/*
 * Holds the final values of one video test and writes them into ContentValues, one column per
 * VideoMeasurementField constant. fieldValue maps each constant to its field, so fillValues and
 * convert share one mapping; convert only adds a marker suffix to each column name. Defaults of
 * -1, empty strings or UNKNOWN stay in place for anything the test never set, so an unfilled
 * result still serializes every column.
 */
package com.raltatia.datacollection.measurements.video;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public final class VideoMeasurementResult
  implements ValueSerializer, ValueConverter {
  /**
   * Time and counter fields start at -1 so an unset value can be told apart from a real zero.
   */
  long initialisationTime = -1L;
  long timeToFirstFrame = -1L;
  long bufferingTime = -1L;
  long bufferingCounter = -1L;
  long seekingTime = -1L;
  long seekingCounter = -1L;
  String events = "";
  String trafficEvents = "";
  String bufferingUpdates = "";
  String platformTested = "UNKNOWN";
  /**
   * Has no default and is copied straight from VideoResultData, so it may be null when written.
   */
  String interfaceUsed;
  String resourceUsed = "";
  long resourceDuration = -1L;
  boolean networkChanged = false;

  String ip = "";
  String host = "";
  long testDuration = 0L;
  long bitrate = -1L;
  String mime = "";
  int videoHeight = -1;
  int videoWidth = -1;
  String codec = "";
  int profile = -1;
  int level = -1;

  double initialBufferTime = -1.0D;
  double stallingRatio = -1.0D;
  double videoPlayDuration = -1.0D;
  int videoResolution = -1;
  int videoCode = -1;
  int videoCodeProfile = -1;

  int timeoutReason = 0;
  int requestedVideoLength = -1;
  boolean qualityChanged = false;
  /**
   * Also has no default; unlike VideoResultData, which starts at HD_720, it stays null until a
   * completed test copies it over.
   */
  String requestedQuality;

  VideoMeasurementResult() {
  }

  /**
   * The cast limits this to VideoMeasurementField columns. Every constant has a case, so the null
   * default is reached only by a constant added without one.
   */
  private Object fieldValue(TableColumn column) {
      Object result;
      switch ((VideoMeasurementField) column) {
          case VT_INITIALISATION_TIME:
              result = initialisationTime;
              break;
          case VT_TIME_TO_FIRST_FRAME:
              result = timeToFirstFrame;
              break;
          case VT_BUFFERING_TIME:
              result = bufferingTime;
              break;
          case VT_BUFFERING_COUNTER:
              result = bufferingCounter;
              break;
          case VT_SEEKING_TIME:
              result = seekingTime;
              break;
          case VT_SEEKING_COUNTER:
              result = seekingCounter;
              break;
          case VT_EVENTS:
              result = events;
              break;
          case VT_TRAFFIC:
              result = trafficEvents;
              break;
          case VT_BUFFERING_UPDATES:
              result = bufferingUpdates;
              break;
          case VT_PLATFORM_TESTED:
              result = platformTested;
              break;
          case VT_INTERFACE_USED:
              result = interfaceUsed;
              break;
          case VT_RESOURCE_USED:
              result = resourceUsed;
              break;
          case VT_RESOURCE_DURATION:
              result = resourceDuration;
              break;
          case VT_NETWORK_CHANGED:
              result = networkChanged;
              break;
          case VT_REQUESTED_QUALITY:
              result = requestedQuality;
              break;
          case VT_QUALITY_CHANGED:
              result = qualityChanged;
              break;
          case VT_IP:
              result = ip;
              break;
          case VT_HOST:
              result = host;
              break;
          case VT_TEST_DURATION:
              result = testDuration;
              break;
          case VT_BITRATE:
              result = bitrate;
              break;
          case VT_MIME:
              result = mime;
              break;
          case VT_VIDEO_HEIGHT:
              result = videoHeight;
              break;
          case VT_VIDEO_WIDTH:
              result = videoWidth;
              break;
          case VT_CODEC:
              result = codec;
              break;
          case VT_PROFILE:
              result = profile;
              break;
          case VT_LEVEL:
              result = level;
              break;
          case VT_INITIAL_BUFFER_TIME:
              // Negative values pass through unchanged so the -1 marker survives, while others are
              // multiplied by 1000. For example, 1.25 becomes 1250.0 and -1.0 stays -1.0.
              result = initialBufferTime < 0 ? initialBufferTime : initialBufferTime * 1000.0D;
              break;
          case VT_STALLING_RATIO:
              result = stallingRatio;
              break;
          case VT_VIDEO_PLAY_DURATION:
              // Uses the same scaling as the initial buffer time: negative values are kept, others
              // are multiplied by 1000.
              result = videoPlayDuration < 0 ? videoPlayDuration : videoPlayDuration * 1000.0D;
              break;
          case VT_VIDEO_RESOLUTION:
              result = videoResolution;
              break;
          case VT_VIDEO_CODE:
              result = videoCode;
              break;
          case VT_VIDEO_CODE_PROFILE:
              result = videoCodeProfile;
              break;
          case VT_TIMEOUT_REASON:
              result = timeoutReason;
              break;
          case VT_REQUESTED_VIDEO_LENGTH:
              result = requestedVideoLength;
              break;
          default:
              result = null;
      }
      return result;
  }

  @Override
  public final ContentValues fillValues(ContentValues paramContentValues) {
    // Writes the columns in enum declaration order, each under the constant's own name.
    VideoMeasurementResult.VideoMeasurementField[] arrayOf = VideoMeasurementField.values();
    int j = arrayOf.length;
    for (int i = 0; i < j; i++) {
        TableColumn column = arrayOf[i];
        SqlHelper.putValue(paramContentValues, column.getName(), fieldValue(column));
    }
    return paramContentValues;
  }

  @Override
  public final ContentValues convert(ContentValues paramContentValues, ColumnMarkers.AdParams marker) {
    VideoMeasurementField[] arrayOf = VideoMeasurementField.values();
    int j = arrayOf.length;

    for (int i = 0; i < j; i++) {
        TableColumn column = arrayOf[i];
        // Same as fillValues, except each column name has the marker's suffix appended; for
        // example, suffix S turns VT_IP into VT_IP followed by S.
        SqlHelper.putValue(paramContentValues, column.getName() + marker.suffix, fieldValue(column));
    }
    return paramContentValues;
  }

  @Override
  public final ScheduleType getSchedule() {
    return ScheduleType.EMPTY;
  }

  @Override
  public final String toString() {
    StringBuilder localStringBuilder = new StringBuilder("\nVideoMeasurementResult{");
    localStringBuilder.append("\n  mInitialisationTime = ").append(this.initialisationTime);
    localStringBuilder.append("\n  mTimeToFirstFrame = ").append(this.timeToFirstFrame);
    localStringBuilder.append("\n  mBufferingTime = ").append(this.bufferingTime);
    localStringBuilder.append("\n  mBufferingCounter = ").append(this.bufferingCounter);
    localStringBuilder.append("\n  mSeekingTime = ").append(this.seekingTime);
    localStringBuilder.append("\n  mSeekingCounter = ").append(this.seekingCounter);
    localStringBuilder.append("\n  mEvents = '").append(this.events).append('\'');
    // Traffic events are cut to their first 100 characters here only; the stored column keeps the
    // full string.
    localStringBuilder.append("\n  mTrafficEvents = '").append(this.trafficEvents.length() > 100 ? this.trafficEvents.substring(0, 100) : this.trafficEvents).append('\'');
    localStringBuilder.append("\n  mBufferingUpdatesEvents = '").append(this.bufferingUpdates).append('\'');
    localStringBuilder.append("\n  mPlatform = '").append(this.platformTested).append('\'');
    localStringBuilder.append("\n  mInterface = '").append(this.interfaceUsed).append('\'');
    localStringBuilder.append("\n  mResource = '").append(this.resourceUsed).append('\'');
    localStringBuilder.append("\n  mDuration = ").append(this.resourceDuration);
    localStringBuilder.append("\n  mIsNetworkChanged = ").append(this.networkChanged);
    localStringBuilder.append("\n  mIp = '").append(this.ip).append('\'');
    localStringBuilder.append("\n  mHost = '").append(this.host).append('\'');
    localStringBuilder.append("\n  mTestDuration = '").append(this.testDuration).append('\'');
    localStringBuilder.append("\n  mBitrate = '").append(this.bitrate).append('\'');
    localStringBuilder.append("\n  mMime = '").append(this.mime).append('\'');
    localStringBuilder.append("\n  mVideoHeight = '").append(this.videoHeight).append('\'');
    localStringBuilder.append("\n  mVideoWidth = '").append(this.videoWidth).append('\'');
    localStringBuilder.append("\n  mCodec = '").append(this.codec).append('\'');
    localStringBuilder.append("\n  mProfile = '").append(this.profile).append('\'');
    localStringBuilder.append("\n  mLevel = '").append(this.level).append('\'');
    localStringBuilder.append("\n  mInitialBufferTime = '").append(this.initialBufferTime).append('\'');
    localStringBuilder.append("\n  mStallingRatio = '").append(this.stallingRatio).append('\'');
    localStringBuilder.append("\n  mVideoPlayDuration = '").append(this.videoPlayDuration).append('\'');
    localStringBuilder.append("\n  mVideoResolution = '").append(this.videoResolution).append('\'');
    localStringBuilder.append("\n  mVideoCode = '").append(this.videoCode).append('\'');
    localStringBuilder.append("\n  mVideoCodeProfile = '").append(this.videoCodeProfile).append('\'');

    localStringBuilder.append("\n  mTimeoutReason = '").append(this.timeoutReason).append('\'');
    localStringBuilder.append("\n  mRequestedVideoLengthMillis = '").append(this.requestedVideoLength).append('\'');
    localStringBuilder.append("\n  mIsQualityChanged = '").append(this.qualityChanged).append('\'');
    localStringBuilder.append("\n  mRequestedQuality = '").append(this.requestedQuality).append('\'');
    localStringBuilder.append('}');
    return localStringBuilder.toString();
  }

  /**
   * Declaration order sets the order columns are written in. getName returns the constant's name
   * as the column name, getType returns the declared value class, and getSinceVersion returns the
   * number given as each constant's first argument.
   */
  public enum VideoMeasurementField implements TableColumn{

    VT_INITIALISATION_TIME(3025000, Integer.class),
    VT_TIME_TO_FIRST_FRAME(3025000, Integer.class),
    VT_BUFFERING_TIME(3025000, Integer.class),
    VT_BUFFERING_COUNTER(3025000, Integer.class),
    VT_SEEKING_TIME(3025000, Integer.class),
    VT_SEEKING_COUNTER(3025000, Integer.class),
    VT_EVENTS(3025000, String.class),
    VT_TRAFFIC(3025000, String.class),
    VT_PLATFORM_TESTED(3025000, String.class),
    VT_INTERFACE_USED(3025000, String.class),
    VT_RESOURCE_USED(3025000, String.class),
    VT_RESOURCE_DURATION(3025000, Integer.class),
    VT_NETWORK_CHANGED(3025000, Boolean.class),
    VT_REQUESTED_QUALITY(3025000, String.class),
    VT_QUALITY_CHANGED(3025000, Boolean.class),
    VT_HOST(3025000, String.class),
    VT_IP(3025000, String.class),
    VT_TEST_DURATION(3025000, Integer.class),
    
    VT_BITRATE(3026000, Integer.class),
    VT_MIME(3026000, String.class),
    VT_VIDEO_HEIGHT(3026000, Integer.class),
    VT_VIDEO_WIDTH(3026000, Integer.class),
    VT_CODEC(3026000, String.class),
    VT_PROFILE(3027000, Integer.class),
    VT_LEVEL(3027000, Integer.class),
    VT_INITIAL_BUFFER_TIME(3027000, Double.class),
    VT_STALLING_RATIO(3027000, Double.class),
    VT_VIDEO_PLAY_DURATION(3027000, Double.class),
    VT_VIDEO_RESOLUTION(3027000, Integer.class),
    VT_VIDEO_CODE(3027000, Integer.class),
    VT_VIDEO_CODE_PROFILE(3027000, Integer.class),
    VT_BUFFERING_UPDATES(3027000, String.class),
    VT_TIMEOUT_REASON(3027000, Integer.class),
    VT_REQUESTED_VIDEO_LENGTH(3027000, Integer.class);
    final int fieldCode;
    final Class valueType;

    VideoMeasurementField(int paramInt, Class paramClass) {
      this.valueType = paramClass;
      this.fieldCode = paramInt;
    }

    @Override
    public final String getName() {
      return name();
    }

    @Override
    public final Class getType() {
      return this.valueType;
    }

    @Override
    public final int getSinceVersion() {
      return this.fieldCode;
    }
  }

}
