/*
 * Writes the tracker's latest location fix and location settings into ContentValues rows, and
 * supplies the matching column definitions and upgrade statements. Values are not stored in the
 * record: each fill reads LocationTracker's shared state at that moment through getValue, so two
 * fills can differ. fillValues uses bare column names, while convert appends the caller's suffix
 * so the same fields can sit in a wider row.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;
import android.location.Location;
import android.os.Bundle;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.io.Serializable;
import java.util.List;

public class LocationRecord implements ValueSerializer, ValueConverter, Serializable {

    /**
     * Column set for location rows; each constant gives its Java value type and a since-version
     * that the SqlHelper calls receive when building definitions or upgrade statements.
     * LOC_ENABLED and LOC_MOCKING_ENABLED carry higher since-values than the rest.
     */
    public enum LocationField implements TableColumn {

        LOC_ACCURACY(3000000, Float.class),
        LOC_AGE(3000000, Integer.class),
        ALTITUDE(3000000, Float.class),
        LOC_BEARING(3000000, Float.class),
        LOC_SPEED(3000000, Float.class),
        LATITUDE(3000000, Double.class),
        LONGITUDE(3000000, Double.class),
        LOC_PROVIDER(3000000, String.class),
        LOC_SAT(3000000, Integer.class),
        LOC_ENABLED(3008000, Boolean.class),
        LOC_MOCKING_ENABLED(3009000, Boolean.class);

        final Class valueType;
        final int minVersion;

        LocationField(int minVersion, Class valueType) {
            this.valueType = valueType;
            this.minVersion = minVersion;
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

    public static Location getLocation() {
        return LocationTracker.getInstance().location;
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues fillValues(ContentValues outputValues) {
        for (LocationField column : LocationField.values()) {
            SqlHelper.putValue(outputValues, column.getName(), getValue(column));
        }
        return outputValues;
    }

    @Override
    public final ContentValues convert(ContentValues values, AdParams params) {
        for (LocationField column : LocationField.values()) {
            // With a suffix of _end, LATITUDE is stored as LATITUDE_end; every column gets the
            // same suffix.
            SqlHelper.putValue(values, column.getName() + params.suffix, getValue(column));
        }
        return values;
    }

    public static List<String> getColumnChanges(
            int oldVer, int newVer, String table, int dependencyVersion) {
        return SqlHelper.alterTableStatements(oldVer, newVer, table, LocationField.values(),
                dependencyVersion);
    }

    public static String getColumnDefinitions(int dependencyVersion) {
        return SqlHelper.buildColumnDefinitions(LocationField.values(), dependencyVersion);
    }

    private static Object getValue(TableColumn f) {
        // Checked before the null-location test, so location-enabled is recorded even when no fix
        // exists; mock-location is handled in the switch and becomes null in that case.
        if (f == LocationField.LOC_ENABLED) {
            return LocationTracker.getInstance().locationSettings.locationEnabled.get();
        }

        Location location = getLocation();
        if (location == null) {
            return null;
        }

        // The cast throws ClassCastException for a TableColumn that is not a LocationField.
        switch ((LocationField) f) {

            // Optional fix fields are written as null when the Location lacks them, rather than as
            // zero.
            case LOC_ACCURACY:
                return location.hasAccuracy() ? location.getAccuracy() : null;

            case LOC_AGE:
                return LocationTracker.getInstance().lastFixAgeMs;

            case ALTITUDE:
                return location.hasAltitude() ? location.getAltitude() : null;

            case LOC_SPEED:
                return location.hasSpeed() ? location.getSpeed() : null;

            case LOC_BEARING:
                return location.hasBearing() ? location.getBearing() : null;

            case LATITUDE:
                return location.getLatitude();

            case LONGITUDE:
                return location.getLongitude();

            case LOC_PROVIDER:
                return location.getProvider();

            case LOC_SAT:

                // Extras may be absent: null extras give null, while extras without a satellites
                // entry give -1.
                Bundle extras = location.getExtras();

                return extras != null
                        ? extras.getInt("satellites", -1)
                        : null;

            case LOC_MOCKING_ENABLED:
                return LocationTracker.getInstance().locationSettings.mockLocationEnabled.get();

            default:
                return null;
        }
    }


}
