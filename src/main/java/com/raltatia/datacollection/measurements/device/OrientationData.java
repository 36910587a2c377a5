/*
 * Holds one azimuth, pitch and roll sample and writes it into ContentValues, using bare column
 * names in fillValues or suffixed names in convert. The three boxed fields stay null until
 * OrientationMeasurement fills them from a computed rotation matrix, so an unanswered measurement
 * serializes as three nulls.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

/**
 * Orientation measurement
 */
public final class OrientationData implements ValueSerializer, ValueConverter {


    /**
     * Package-private so OrientationMeasurement can write the radian angles from
     * SensorManager.getOrientation straight in.
     */
    Float azimuth;
    Float pitch;
    Float roll;

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues fillValues(ContentValues values) {
        for (OrientationField column : OrientationField.values()) {
            SqlHelper.putValue(values, column.getName(), getValue(column));
        }

        return values;
    }

    @Override
    public final ContentValues convert(ContentValues values, AdParams params) {
        for (OrientationField column : OrientationField.values()) {
            SqlHelper.putValue(values, column.getName() + params.suffix, getValue(column));
        }
        return values;
    }

    /**
     * Maps a column to its field by identity; any other TableColumn yields null instead of
     * throwing.
     */
    private Object getValue(TableColumn column) {

        if (column == OrientationField.PITCH) {
            return pitch;
        } else if (column == OrientationField.ROLL) {
            return roll;
        } else if (column == OrientationField.AZIMUTH) {
            return azimuth;
        }

        return null;
    }

    public enum OrientationField implements TableColumn {
        AZIMUTH(Float.class),
        PITCH(Float.class),
        ROLL(Float.class);

        final Class valueType;
        final int minVersion;

        /**
         * All three columns share one since-version, so they appear together in definitions and
         * upgrades.
         */
        OrientationField(Class valueType) {
            this.valueType = valueType;
            this.minVersion = 3000000;
        }

        public final Class getType() {
            return valueType;
        }

        public final int getSinceVersion() {
            return minVersion;
        }

        public final String getName() {
            return name();
        }
    }
}
