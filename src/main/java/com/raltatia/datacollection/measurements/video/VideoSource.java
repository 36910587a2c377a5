package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

/**
 * Wraps one video URL. hasUrl is true only for a non-null, non-empty URL, and hasSecondUrl is
 * false unless a subclass overrides it.
 */
public class VideoSource {

    protected String url;

    public VideoSource(String paramString) {
        this.url = paramString;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public boolean hasSecondUrl() {
        return false;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(this.url);
    }
}
