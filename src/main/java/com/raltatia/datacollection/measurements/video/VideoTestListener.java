/*
 * Receives the outcome of VideoTest.fetchAndDeliver: either the source that was found, or a
 * failure.
 */
package com.raltatia.datacollection.measurements.video;

public abstract interface VideoTestListener
{
  public abstract void onSuccess(VideoSource source);

  public abstract void onFailure();
}
