/*
 * Base for sensor results: it stores the accuracy and first value of a sensor event. Subclasses
 * supply the column list and the value for each column. fillValues and convert write one column
 * per field, and convert appends adParams.suffix to each name.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.io.Serializable;

public abstract class SensorReading implements ValueSerializer, ValueConverter, Serializable {
    float accuracy;
    float value;

    /**
     * Subclasses map each column from getFields to a value, typically derived from accuracy and
     * value.
     */
    abstract Object getFieldValue(TableColumn tableColumn);

    abstract TableColumn[] getFields();

    @Override
    public final ContentValues fillValues(ContentValues contentValues) {
        for (TableColumn tableColumn : getFields()) {
            SqlHelper.putValue(contentValues, tableColumn.getName(), getFieldValue(tableColumn));
        }
        return contentValues;
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues convert(ContentValues contentValues, ColumnMarkers.AdParams adParams) {
        // Uses the same column order as fillValues. Only the names differ, by the suffix.
        TableColumn[] columns = getFields();
        for (TableColumn tableColumn : columns) {
            SqlHelper.putValue(contentValues, tableColumn.getName() + adParams.suffix, getFieldValue(tableColumn));
        }
        return contentValues;
    }
}
