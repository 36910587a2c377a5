/*
 * Turns a call-activity flag into a schedule: null gives EMPTY, true gives CALL_STARTED and false
 * gives CALL_ENDED. fillValues adds no columns and returns the given values unchanged.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;

public final class CallState implements ValueSerializer {

    /**
     * Stays null when no call state was read, and getSchedule maps that to EMPTY.
     */
    Boolean active;

    @Override
    public final ContentValues fillValues(ContentValues values) {
        return values;
    }

    @Override
    public final ScheduleType getSchedule() {
        if (active == null) {
            return ScheduleType.EMPTY;
        }
        if (active) {
            return ScheduleType.CALL_STARTED;
        } else {
            return ScheduleType.CALL_ENDED;
        }
    }
}
