package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;

/** One measured value handed on its own (not in a scan list) to the UI service: a record just read. */
public final class MeasurementValue implements ValueSerializer {
    private final ValueSerializer record;

    public MeasurementValue(ValueSerializer record) {
        this.record = record;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        return record.fillValues(values);
    }

    @Override
    public ScheduleType getSchedule() {
        return record.getSchedule();
    }
}
