/*
 * Wraps one Android ServiceState and exposes operator name, numeric id, manual selection, roaming
 * and state as columns. Every column reads the wrapped object at write time, and all are null
 * while no ServiceState is set. Static helpers produce column definitions and ALTER statements for
 * a table from the same ServiceStateField list.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;
import android.telephony.ServiceState;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

public class ServiceStateData implements ValueSerializer, ValueConverter {
    /**
     * Assigned by ServiceStateMeasurement.updateServiceState, which can replace it on an instance
     * that has already been handed out.
     */
    ServiceState serviceState;

    @Override
    public final ContentValues fillValues(ContentValues contentValues) {
        for (TableColumn tableColumn : ServiceStateField.values()) {
            SqlHelper.putValue(contentValues, tableColumn.getName(), getValue(tableColumn));
        }
        return contentValues;
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues convert(ContentValues contentValues, ColumnMarkers.AdParams adParams) {
        for (TableColumn tableColumn : ServiceStateField.values()) {
            SqlHelper.putValue(contentValues, tableColumn.getName() + adParams.suffix, getValue(tableColumn));
        }
        return contentValues;
    }

    /**
     * Delegates to SqlHelper with every ServiceStateField, passing the two versions, the table
     * name and the index through unchanged.
     */
    public static List<String> getColumnChanges(int oldVersion, int newVersion, String tableName, int index) {
        return SqlHelper.alterTableStatements(oldVersion, newVersion, tableName, ServiceStateField.values(), index);
    }

    /**
     * Builds the column list for the given version from the same enum, so adding a constant
     * changes both creation and migration output.
     */
    public static String getColumnDefinitions(int version) {
        return SqlHelper.buildColumnDefinitions(ServiceStateField.values(), version);
    }

    public final Object getValue(TableColumn tableColumn) {
        ServiceState serviceState = this.serviceState;
        // One null check covers every column, so the switch never dereferences a missing
        // ServiceState.
        if (serviceState == null) {
            return null;
        }
        switch ((ServiceStateField) tableColumn) {
            case SS_OPERATOR_ALPHA:
                return serviceState.getOperatorAlphaShort();
            case SS_OPERATOR_ALPHA_LNG:
                return serviceState.getOperatorAlphaLong();
            case SS_IS_MANUAL:
                return Boolean.valueOf(serviceState.getIsManualSelection());
            case SS_OPERATOR_NUM:
                return serviceState.getOperatorNumeric();
            case SS_ROAMING:
                return Boolean.valueOf(serviceState.getRoaming());
            case SS_STATE:
                // Stored as the raw integer from getState, not as a name.
                return Integer.valueOf(serviceState.getState());
            default:
                return null;
        }
    }

    public enum ServiceStateField implements TableColumn {
        SS_OPERATOR_ALPHA(String.class),
        SS_OPERATOR_ALPHA_LNG(String.class),
        SS_IS_MANUAL(Boolean.class),
        SS_OPERATOR_NUM(String.class),
        SS_ROAMING(Integer.class),
        SS_STATE(Integer.class);
        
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

        ServiceStateField(Class cls) {
            this.valueClass = cls;
            // All service-state columns share one getSinceVersion value.
            this.minVersion = 3000000;
        }
    }
}
