/*
 * Records the status of three permissions (coarse location, fine location and phone state) as
 * integer columns. Nothing is captured at construction: each fillValues or convert call asks the
 * PermissionManager singleton again, so the values reflect the moment of serialization. fillValues
 * writes the bare column names, and convert appends the caller's suffix.
 */
package com.raltatia.datacollection.measurements.device;

import android.Manifest;
import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

/**
 * Permission measurement
 */
public final class PermissionData implements ValueSerializer, ValueConverter {

    /**
     * Package-private, so only code in this package, such as PermissionMeasurement, creates
     * instances.
     */
    PermissionData() {
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues fillValues(ContentValues outputValues) {
        for (PermissionField column : PermissionField.values()) {
            SqlHelper.putValue(outputValues, column.getName(), getPermissionValue(column));
        }
        return outputValues;
    }

    @Override
    public final ContentValues convert(ContentValues values, AdParams params) {
        for (PermissionField column : PermissionField.values()) {
            SqlHelper.putValue(values, column.getName() + params.suffix, getPermissionValue(column));
        }

        return values;
    }

    /**
     * Each case passes the matching Manifest permission string to getPermissionStatus and returns
     * its answer unchanged; a column that is not a PermissionField fails the cast with
     * ClassCastException.
     */
    private static Object getPermissionValue(TableColumn column) {
        PermissionManager instance = PermissionManager.InstanceHolder.getInstance();
        switch ((PermissionField) column) {
            case PM_ACCESS_COARSE_LOCATION:
                return instance.getPermissionStatus(Manifest.permission.ACCESS_COARSE_LOCATION);

            case PM_ACCESS_FINE_LOCATION:
                return instance.getPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION);

            case PM_READ_PHONE_STATE:
                return instance.getPermissionStatus(Manifest.permission.READ_PHONE_STATE);

            default:
                return null;
        }
    }

    /**
     * Column set for permission rows; all three share one since-version and are declared Integer
     * to hold the status values returned by PermissionManager.
     */
    public enum PermissionField implements TableColumn {

        PM_ACCESS_COARSE_LOCATION(Integer.class),
        PM_ACCESS_FINE_LOCATION(Integer.class),
        PM_READ_PHONE_STATE(Integer.class);

        final Class valueType;
        final int minVersion;

        PermissionField(Class valueType) {
            this.minVersion = 3015000;
            this.valueType = valueType;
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
