package com.raltatia.datacollection.upload;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.schedules.ScheduleConditions;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton, created lazily through InstanceHolder.
 */
public final class UploadPolicy {

  public static long lastRun;
  public static long lastCheck;
  /** Server the uploads go to (a setting); buildUrl appends the path of each measurement type. */
  public static String baseUrl = "https://data-api-stag.collector.example/android/v3/";
  private final List<ScheduleType> constraints = new ArrayList<>();
  SendingPreference preference;

  /**
   * Returns 0 so it can be used as the new lastRun value.
   */
  static long resetLastRun() {
    lastRun = 0L;
    return 0L;
  }

  private UploadPolicy() {
    constraints.add(ScheduleType.WIFI_CONNECTED);
    constraints.add(ScheduleType.POWER_CONNECTED);
    preference = new SendingPreference();
  }

  public static boolean allowsUpload(ColumnMarkers.MeasurementType type) {
    return type == ColumnMarkers.MeasurementType.CORE_X_SPEED
        || type == ColumnMarkers.MeasurementType.CORE_X_REPORT
        || type == ColumnMarkers.MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST
        || type == ColumnMarkers.MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST
        || type == ColumnMarkers.MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST
        || type == ColumnMarkers.MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST
        || type == ColumnMarkers.MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST
        || type == ColumnMarkers.MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;
  }

  /**
   * Before backOffTime has passed, uploads are always refused. After execTime has passed, they are
   * always allowed. In between, the constraints are relaxed step by step.
   */
  public final boolean isUploadAllowed(long lastTimeRun, long backOffTime, long execTime) {
    long now = System.currentTimeMillis();
    if (lastTimeRun + backOffTime > now) return false;
    if (lastTimeRun + execTime < now) return true;

    // Works on a copy so the singleton's list is never shrunk.
    List<ScheduleType> constraints = new ArrayList<>(this.constraints);
    long executionWindow = execTime - backOffTime;
    long windowEndTime = lastTimeRun + backOffTime;
    // Example: backOff 1h, exec 3h, two constraints gives 1h slices. At 2.5h after the last run,
    // the slice ending at 2h has passed, so the last entry (POWER_CONNECTED) is dropped and only
    // WIFI_CONNECTED remains.
    long window = constraints.size() > 0 ? executionWindow / constraints.size() : 0;

    // One constraint is dropped for each slice of the execution window that has already passed
    while (constraints.size() > 0) {
        windowEndTime += window;
        if (now > windowEndTime) {
            constraints.remove(constraints.size() - 1);
        } else
            break;
    }

    // Preference 0 puts the WiFi requirement back even after its slice has passed. Preference 1
    // removes it. Any other value leaves the list as is.
    if (preference.getPreference() == 0 && !constraints.contains(ScheduleType.WIFI_CONNECTED))
      constraints.add(ScheduleType.WIFI_CONNECTED);
    else if (preference.getPreference() == 1 && constraints.contains(ScheduleType.WIFI_CONNECTED))
      constraints.remove(ScheduleType.WIFI_CONNECTED);

    // Every remaining condition must hold; an empty list allows the upload.
    for (ScheduleType type : constraints) {
        boolean conditionMet = ScheduleConditions.isSatisfied(type);
      if (!conditionMet) return false;
    }

    return true;
  }

  /**
   * Types without a case get the bare baseUrl.
   */
  static String buildUrl(ColumnMarkers.MeasurementType type) {
    String base = baseUrl;
    String pathSegment;
    switch (type) {
      case CORE:
        pathSegment = "core";
        break;
      case DAILY:
        pathSegment = "daily";
        break;
      case CORE_SESSION:
        pathSegment = "session";
        break;
      case CORE_X_WIFISCAN:
        pathSegment = "wifiscan";
        break;
      case CORE_X_SPEED:
        pathSegment = "speed";
        break;
      case CORE_X_REPORT:
        pathSegment = "report";
        break;
      case CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST:
      case CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST:
      case CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST:
      case CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST:
      case CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST:
      case CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST:
        pathSegment = "video";
        break;
      default:
        pathSegment = "";
    }
    return base + pathSegment;
  }

  public static UploadPolicy getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static final class SendingPreference {
    private int preference = -1;

    /**
     * -1 marks "not loaded yet". The saved "sending_preference" wins over the AppPreferences
     * default, and the result is cached after the first non-negative read.
     */
    public final int getPreference() {
      if (preference < 0) {
        int savedPreference = AppPreferences.getPrefs().getInt("sending_preference", -1);
        preference = savedPreference == -1 ? AppPreferences.getSendingPreference() : savedPreference;
      }
      return preference;
    }

  }

  private static final class InstanceHolder {
    public static final UploadPolicy INSTANCE = new UploadPolicy();
  }
}
