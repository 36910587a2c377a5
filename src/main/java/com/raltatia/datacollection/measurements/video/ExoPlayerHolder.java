package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.af;

final class ExoPlayerHolder {
    af player;
}
