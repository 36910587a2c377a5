/*
 * Collects raw measurements from one video test run; VideoMeasurement.onTestCompleted reads it
 * field by field, with requestedVideoInfo optional and null by default.
 */
package com.raltatia.datacollection.measurements.video;

public final class VideoResultData {
	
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
  String interfaceUsed;
  private String requestedQualityName = "";
  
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
  
  VideoFullInfo requestedVideoInfo = null;

  int timeoutReason = 0;
  int requestedVideoLength = -1;
  boolean qualityChanged = false;
  String requestedQuality = "HD_720";
  
  /**
   * Subtracts buffering, seeking, initialisation and first-frame times from the test duration; for
   * example, 30000 - 2000 - 500 - 800 - 700 = 26000. Each field left at -1 adds 1 instead.
   */
  public final long getPlaybackDuration() {
      return this.testDuration - this.bufferingTime - this.seekingTime - this.initialisationTime - this.timeToFirstFrame;
  }
}
