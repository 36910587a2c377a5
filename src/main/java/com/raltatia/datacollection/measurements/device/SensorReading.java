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

    abstract Object getValue(TableColumn tableColumn);

    abstract TableColumn[] getColumns();

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        for (TableColumn tableColumn : getColumns()) {
            SqlHelper.putValue(contentValues, tableColumn.getName(), getValue(tableColumn));
        }
        return contentValues;
    }

    @Override
    public final ScheduleType getScheduleType() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues, ColumnMarkers.AdParams adParams) {
        TableColumn[] columns = getColumns();
        for (TableColumn tableColumn : columns) {
            SqlHelper.putValue(contentValues, tableColumn.getName() + adParams.suffix, getValue(tableColumn));
        }
        return contentValues;
    }
}
