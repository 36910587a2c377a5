/*
 * Carries the code, message and direction of a call event in one shared instance and writes them
 * as the CE_CODE, CE_MSG and CALL_DIRECTION columns. Callers set the public fields on the object
 * from getInstance. fillValues and convert later read whatever values are current, and convert
 * adds the AdParams suffix to each name. Its schedule is always EMPTY.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public final class CallEvent implements ValueSerializer, ValueConverter {
    public String code;
    public String message;
    public Direction direction;
    private static CallEvent instance;

    /**
     * Creates the instance on the first call. Every later call returns that same object, so all
     * writers and readers share one set of fields.
     */
    public static CallEvent getInstance() {
        if (instance == null) {
            instance = new CallEvent();
        }
        return instance;
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues fillValues(ContentValues contentValues) {
        for (CallEvent.CallEventField ph : CallEventField.values()) {
            SqlHelper.putValue(contentValues, ph.getName(), getValue(ph));
        }
        return contentValues;
    }

    @Override
    public final ContentValues convert(ContentValues contentValues, AdParams adParams) {
        for (CallEvent.CallEventField ph : CallEventField.values()) {
            SqlHelper.putValue(contentValues, ph.getName() + adParams.suffix, getValue(ph));
        }
        return contentValues;
    }

    public enum Direction {
        IN,
        OUT
    }

    public enum CallEventField implements TableColumn {

        CE_CODE(3000000, String.class),
        CE_MSG(3000000, String.class),
        /**
         * CALL_DIRECTION has a later sinceVersion than the other two columns.
         */
        CALL_DIRECTION(3013000, String.class);

        final Class type;
        final int sinceVersion;

        CallEventField(int sinceVersion, Class type) {
            this.type = type;
            this.sinceVersion = sinceVersion;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return type;
        }

        @Override
        public final int getSinceVersion() {
            return sinceVersion;
        }
    }

    private Object getValue(TableColumn p) {
        switch ((CallEventField) p) {
            case CE_CODE:
                return code;
            case CE_MSG:
                return message;
            case CALL_DIRECTION:
                // A null direction is written as an empty string; otherwise the Direction constant
                // itself is passed to putValue.
                return direction == null ? "" : direction;
            default:
                return null;
        }
    }
}
