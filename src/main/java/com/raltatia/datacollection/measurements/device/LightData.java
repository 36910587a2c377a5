package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

public final class LightData extends SensorReading {

    public static List<String> getColumnChanges(int newVersion, int oldVersion, String table, int mode) {
        return SqlHelper.alterTableStatements(newVersion, oldVersion, table, SensorType.values(), mode);
    }

    public static String getColumnDefinitions(int mode) {
        return SqlHelper.buildColumnDefinitions(SensorType.values(), mode);
    }

    @Override Object getFieldValue(TableColumn id) {
        switch ((SensorType) id) {
            case LIGHT: return value;
            case LIGHT_ACC: return accuracy;
            default: return null;
        }
    }

    @Override TableColumn[] getFields() {
        return SensorType.values();
    }

    public enum SensorType implements TableColumn {
        LIGHT(Float.class), LIGHT_ACC(Integer.class);
        final Class valueClass;
        final int sinceVersion;

        SensorType(Class valueClass) {
            this.valueClass = valueClass;
            this.sinceVersion = 3000000;
        }

        @Override public String getName() {
            return name();
        }

        @Override public Class getType() {
            return valueClass;
        }

        @Override public int getSinceVersion() {
            return sinceVersion;
        }
    }
}
