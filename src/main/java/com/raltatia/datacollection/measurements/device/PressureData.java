/*
 * Describes the pressure columns and answers, for each, the matching value from the SensorReading
 * base: PRESSURE gives the inherited value and PRESSURE_ACC the inherited accuracy. The static
 * methods pass the same column set to SqlHelper for table definitions and upgrade statements, and
 * getFields returns it to the base class.
 */
package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

/**
 * Pressure measurement
 */
public final class PressureData extends SensorReading {
    public static List<String> getColumnChanges(
            int oldVer, int newVer, String table, int dependencyVersion) {
        return SqlHelper.alterTableStatements(oldVer, newVer, table, PressureField.values(),
                dependencyVersion);
    }

    public static String getColumnDefinitions(int dependencyVersion) {
        return SqlHelper.buildColumnDefinitions(PressureField.values(), dependencyVersion);
    }

    @Override
    final TableColumn[] getFields() {
        return PressureField.values();
    }

    @Override
    final Object getFieldValue(TableColumn f) {
        // The cast throws ClassCastException for a column from another enum; default returns null.
        switch ((PressureField) f) {

            case PRESSURE:
                return value;

            case PRESSURE_ACC:
                return accuracy;

            default:
                return null;
        }
    }

    /**
     * Both columns share one since-version; accuracy is declared Integer while the reading is
     * Float.
     */
    public enum PressureField implements TableColumn {
        PRESSURE(Float.class),
        PRESSURE_ACC(Integer.class);

        final Class valueType;
        final int minVersion;

        PressureField(Class valueType) {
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
