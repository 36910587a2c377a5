/*
 * Holds one ExoPlayer instance in a package-visible field.
 */
package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.SimpleExoPlayer;

final class ExoPlayerHolder {
    SimpleExoPlayer player;
}
