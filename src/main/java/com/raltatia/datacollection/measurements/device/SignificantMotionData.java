/*
 * Holds the significant-motion values, an occurred flag and a detection duration in milliseconds,
 * in one lazily created shared instance. fillValues writes them under the enum names and convert
 * under those names plus the AdParams suffix. reset sets both fields to fixed values.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public final class SignificantMotionData implements Resettable, ValueSerializer,ValueConverter{

    /**
     * Package-visible so that SignificantMotionMeasurement can set it directly; it is written to a
     * Long column.
     */
    long detectDurationMs;
    /**
     * False on a new instance until reset sets it.
     */
    private boolean occurred;
    private static SignificantMotionData instance;

    @Override
    public ContentValues fillValues(ContentValues cv) {
        for (SignificantMotionField field :SignificantMotionField.values()) {
            SqlHelper.putValue(cv, field.getName(), getFieldValue(field));
        }
        return cv;
    }

    @Override
    public ContentValues convert(ContentValues cv, AdParams adParams) {
        for (SignificantMotionField field : SignificantMotionField.values()) {
            SqlHelper.putValue(cv, field.getName()+adParams.suffix, getFieldValue(field));
        }
        return cv;
    }

    @Override
    public ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public void reset() {
        // Fixed values: 2000 ms and occurred set to true. The 2000 is the same value that
        // SignificantMotionMeasurement writes before returning this object.
        detectDurationMs = 2000;
        occurred = true;
    }

    /**
     * The column must be a SignificantMotionField. The long and the boolean are boxed to Long and
     * Boolean, matching the declared column types.
     */
    private Object getFieldValue(TableColumn column) {
        switch ((SignificantMotionField) column) {
            case SIG_MOTION_DETECT_DUR:
                return this.detectDurationMs;
            case SIG_MOTION_OCC:
                return this.occurred;
            default:
                return null;
        }
    }

    public static SignificantMotionData getInstance() {
        if(null == instance)
            instance = new SignificantMotionData();
        return instance;
    }

    /**
     * Both columns share since-version 3000000, which the constructor sets instead of each
     * constant.
     */
    public enum SignificantMotionField  implements TableColumn {
        SIG_MOTION_OCC(Boolean.class),
        SIG_MOTION_DETECT_DUR(Long.class);
        final int sinceVersion;
        final Class type;

        SignificantMotionField(Class type) {
            this.type = type;
            this.sinceVersion = 3000000;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getSinceVersion() {
            return sinceVersion;
        }
    }
}
