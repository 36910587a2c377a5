/*
 * Writes a measurement's fields into a ContentValues and returns it, and reports the schedule the
 * measurement runs under.
 */
package com.raltatia.datacollection.measurements.interfaces;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.types.ScheduleType;

public interface ValueSerializer {
    ContentValues fillValues(ContentValues values);

    ScheduleType getSchedule();
}
