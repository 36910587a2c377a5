/*
 * Source holding two URLs: hasUrl needs both to be non-empty, and hasSecondUrl is always true,
 * which makes VideoPlayer merge the two streams.
 */
package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

public class VideoUrlRequest extends VideoSource {

    String url2;

    public VideoUrlRequest(String url1, String url2) {
        super(url1);
        this.url2 = url2;
    }

    public final void setUrl2(String url2) {
        this.url2 = url2;
    }

    @Override
    public final boolean hasUrl() {
        return super.hasUrl() && !TextUtils.isEmpty(url2);
    }

    @Override
    public final boolean hasSecondUrl() {
        return true;
    }
}
