/*
 * Holds the step state written for a step-detector measurement, with one shared instance kept in
 * the static instance field. reset marks a step as detected with a duration of 2000; until the
 * first reset the values stay false and 0. fillValues and convert write the same two StepField
 * columns, and convert adds params.suffix to each name.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public final class StepRecord implements Resettable, ValueSerializer, ValueConverter {
    /**
     * Package-visible so StepMeasurement can create and reuse it; null until the first getDelegate
     * call.
     */
    static StepRecord instance;

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final void reset() {
        detectDuration = 2_000;
        stepOccurred = true;
    }

    private boolean stepOccurred;
    private long detectDuration;

    @Override
    public final ContentValues fillValues(ContentValues cv) {
        for (TableColumn field : StepField.values()) {
            SqlHelper.putValue(cv, field.getName(), getValue(field));
        }

        return cv;
    }

    @Override
    public final ContentValues convert(ContentValues cv, ColumnMarkers.AdParams params) {
        for (TableColumn field : StepField.values()) {
            // With a suffix of "_a", for example, the columns become STEP_OCC_a and
            // STEP_DETECT_DUR_a.
            SqlHelper.putValue(cv, field.getName() + params.suffix, getValue(field));
        }

        return cv;
    }

    public enum StepField implements TableColumn {
        STEP_OCC(Boolean.class),
        STEP_DETECT_DUR(Long.class),;

        final Class valueType;
        final int minVersion;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return valueType;
        }

        @Override
        public final int getSinceVersion() {
            return minVersion;
        }

        /**
         * Every step column gets the same since-version, 3_000_000.
         */
        StepField(Class valueType) {
            this.valueType = valueType;
            minVersion = 3_000_000;
        }
    }

    private Object getValue(TableColumn field) {
        // Casts without checking, so a TableColumn that is not a StepField throws
        // ClassCastException; no StepField reaches the trailing return.
        switch ((StepField) field) {
            case STEP_OCC:
                return stepOccurred;
            case STEP_DETECT_DUR:
                return detectDuration;
        }
        return null;
    }
}
