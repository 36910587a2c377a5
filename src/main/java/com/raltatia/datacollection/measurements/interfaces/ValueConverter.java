/*
 * Transforms a ContentValues row using the given ad parameters and returns the resulting
 * ContentValues.
 */
package com.raltatia.datacollection.measurements.interfaces;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers;

public interface ValueConverter {
    ContentValues convert(ContentValues values, ColumnMarkers.AdParams adParams);
}
