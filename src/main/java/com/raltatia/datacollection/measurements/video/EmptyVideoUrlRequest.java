/*
 * Two-URL request with both URLs empty, so hasUrl is false while the second URL stays empty.
 */
package com.raltatia.datacollection.measurements.video;

public final class EmptyVideoUrlRequest extends VideoUrlRequest {

    public EmptyVideoUrlRequest() {
        super("", "");
    }
}
