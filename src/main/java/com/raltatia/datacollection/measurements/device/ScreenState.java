package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

/**
 * Holds whether the screen is on and whether the keyguard is locked, and writes both as columns. A
 * lazily created shared instance mirrors the latest values: setScreenOn writes to both the
 * receiver and that instance, and ScreenStateMeasurement does the same for screenLocked.
 * getSchedule turns the on/off state into a ScheduleType.
 */
public final class ScreenState implements ValueSerializer, ValueConverter {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ScreenState instance;
    private Boolean screenOn;
    Boolean screenLocked;

    public final void setScreenOn(boolean z) {
        this.screenOn = Boolean.valueOf(z);
        // Keeps the shared instance in step with the latest reading. When called on the shared
        // instance itself, both writes hit the same object.
        getInstance().screenOn = Boolean.valueOf(z);
    }

    @Override
    public final ContentValues convert(ContentValues contentValues, ColumnMarkers.AdParams adParams) {
        for (TableColumn tableColumn : ScreenField.values()) {
            SqlHelper.putValue(contentValues, tableColumn.getName() + adParams.suffix, getValue(tableColumn));
        }
        return contentValues;
    }

    @Override
    public final ContentValues fillValues(ContentValues contentValues) {
        for (TableColumn tableColumn : ScreenField.values()) {
            SqlHelper.putValue(contentValues, tableColumn.getName(), getValue(tableColumn));
        }
        return contentValues;
    }

    @Override
    public final ScheduleType getSchedule() {
        Boolean bool = this.screenOn;
        // Three cases: no reading yet gives EMPTY, true gives SCREEN_ON, false gives SCREEN_OFF.
        return bool == null ? ScheduleType.EMPTY : bool.booleanValue() ? ScheduleType.SCREEN_ON : ScheduleType.SCREEN_OFF;
    }

    private Object getValue(TableColumn tableColumn) {
        // Anything other than the two ScreenField constants gives null rather than an exception.
        if (tableColumn == ScreenField.SCREEN_ON) {
            return this.screenOn;
        }
        if (tableColumn == ScreenField.SCREEN_LOCKED) {
            return this.screenLocked;
        }
        return null;
    }

    public static ScreenState getInstance() {
        if (instance == null) {
            instance = new ScreenState();
        }
        return instance;
    }

    public enum ScreenField implements TableColumn {
        SCREEN_ON(3000000, Boolean.class),
        /**
         * Each constant carries its own getSinceVersion value, and SCREEN_LOCKED's differs from
         * SCREEN_ON's.
         */
        SCREEN_LOCKED(3007000, Boolean.class);
        
        final Class valueClass;
        final int minVersion;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return this.valueClass;
        }

        @Override
        public final int getSinceVersion() {
            return this.minVersion;
        }

        ScreenField(int i, Class cls) {
            this.valueClass = cls;
            this.minVersion = i;
        }
    }
}
