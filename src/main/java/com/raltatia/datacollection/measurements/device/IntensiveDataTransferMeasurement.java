package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

/**
 * Contributes a schedule type chosen from the intensive data transfer state.
 */
public final class IntensiveDataTransferMeasurement implements ValueSerializer, ValueConverter {
    public IntensiveDataTransferMeasurement() {
    }

    @Override
    public ScheduleType getSchedule() {
        // Refreshes the receiver state first so the schedule reflects the current transfer state.
        IntensiveDataTransferReceiver.updateState();
        return IntensiveDataTransferReceiver.isActive() ? ScheduleType.INTENSIVE_DATA_TRANSFER_ON : ScheduleType.INTENSIVE_DATA_TRANSFER_OFF;
    }

    @Override
    public ContentValues fillValues(ContentValues contentValues) {
        return null;
    }

    @Override
    public ContentValues convert(ContentValues values, AdParams adParams) {
        return null;
    }
}
