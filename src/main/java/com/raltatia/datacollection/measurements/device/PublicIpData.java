/*
 * Carries the device's public address as one text column and writes it into ContentValues, under
 * the bare name in fillValues or with the caller's suffix in convert. The static helpers give this
 * single-column set to SqlHelper for definitions and upgrade statements.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

/**
 * Public IP measurement
 */
public final class PublicIpData implements ValueSerializer, ValueConverter {

    /**
     * Set from PublicIpMeasurement's worker thread after a response passes isValidIp; it stays
     * null when the request fails, returns invalid text or has not finished yet.
     */
    String publicIp;

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues fillValues(ContentValues outputValues) {
        for (PublicIpField column : PublicIpField.values()) {
            SqlHelper.putValue(outputValues, column.getName(), getValue(column));
        }
        return outputValues;
    }

    @Override
    public final ContentValues convert(ContentValues values, AdParams params) {
        for (PublicIpField column : PublicIpField.values()) {
            SqlHelper.putValue(values, column.getName() + params.suffix, getValue(column));
        }
        return values;
    }

    public static List<String> getColumnChanges(
            int oldVer, int newVer, String table, int dependencyVersion) {
        return SqlHelper.alterTableStatements(oldVer, newVer, table, PublicIpField.values(),
                dependencyVersion);
    }

    public static String getColumnDefinitions(int dependencyVersion) {
        return SqlHelper.buildColumnDefinitions(PublicIpField.values(), dependencyVersion);
    }

    /**
     * Only PUBLIC_IP has a value; any other column, including one from another enum, gives null,
     * since there is no cast.
     */
    private Object getValue(TableColumn f) {
        if (f == PublicIpField.PUBLIC_IP) {
            return publicIp;
        }

        return null;
    }


    /**
     * A single String column whose since-version is passed to SqlHelper along with the table's
     * version range.
     */
    public enum PublicIpField implements TableColumn {

        PUBLIC_IP(String.class);

        final Class valueType;
        final int minVersion;

        PublicIpField(Class valueType) {
            this.valueType = valueType;
            this.minVersion = 3006000;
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
