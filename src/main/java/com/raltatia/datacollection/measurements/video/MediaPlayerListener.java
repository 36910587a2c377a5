/*
 * Combines the seven MediaPlayer callback interfaces into one type, so a single implementation can
 * serve all of them.
 */
package com.raltatia.datacollection.measurements.video;

import android.media.MediaPlayer;

interface MediaPlayerListener extends
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {
}
