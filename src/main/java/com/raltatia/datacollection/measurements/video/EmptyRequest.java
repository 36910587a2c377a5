/*
 * Starting VideoSource with an empty URL; parseResult sets the URL only when it finds a match.
 */
package com.raltatia.datacollection.measurements.video;

public final class EmptyRequest extends VideoSource {

    public EmptyRequest() {
        super("");
    }
}
