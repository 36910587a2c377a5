/*
 * Describes the proximity columns and maps PROXIMITY to the inherited value and PROXIMITY_ACC to
 * the inherited accuracy from SensorReading. The static helpers give the same column set to
 * SqlHelper for table definitions and upgrade statements, and getFields returns it to the base
 * class.
 */
package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

/**
 * Proximity measurement
 */
public final class ProximityData extends SensorReading {
    public static List<String> getColumnChanges(
            int oldVer, int newVer, String table, int dependencyVersion) {
        return SqlHelper.alterTableStatements(oldVer, newVer, table, ProximityField.values(),
                dependencyVersion);
    }

    public static String getColumnDefinitions(int dependencyVersion) {
        return SqlHelper.buildColumnDefinitions(ProximityField.values(), dependencyVersion);
    }

    @Override
    final TableColumn[] getFields() {
        return ProximityField.values();
    }

    @Override
    final Object getFieldValue(TableColumn f) {
        // A column that is not a ProximityField fails the cast; default returns null.
        switch ((ProximityField) f) {

            case PROXIMITY:
                return value;

            case PROXIMITY_ACC:
                return accuracy;

            default:
                return null;
        }
    }

    /**
     * Both columns, accuracy included, are declared Float and share one since-version, higher than
     * the one PressureField uses.
     */
    public enum ProximityField implements TableColumn {
        PROXIMITY(Float.class),
        PROXIMITY_ACC(Float.class);

        final Class valueType;
        final int minVersion;

        ProximityField(Class valueType) {
            this.valueType = valueType;
            this.minVersion = 3025000;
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
