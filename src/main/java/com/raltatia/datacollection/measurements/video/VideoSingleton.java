/*
 * Declares a single static instance field and no other members.
 */
package com.raltatia.datacollection.measurements.video;

public final class VideoSingleton {
    static VideoSingleton instance;
}
