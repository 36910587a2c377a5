package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.device.ConnectivityRecord;
import com.raltatia.datacollection.measurements.device.LocationRecord;
import com.raltatia.datacollection.measurements.device.PhoneStateRecord;
import com.raltatia.datacollection.measurements.device.PublicIpData;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.device.WifiConnectionRecord;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The speed-test row: when, where and on which network the test ran (time, location, connectivity, phone state,
 * public IP, Wi-Fi connection) and its TransferStats. Its columns are those of the app's `speed` table.
 */
public final class SpeedRecord implements ValueSerializer {
    private static final TableColumn[] COLUMNS = columns(TimeRecord.TimeField.values(),
            LocationRecord.LocationField.values(), ConnectivityRecord.ConnectivityField.values(),
            PhoneStateRecord.Column.values(), PublicIpData.PublicIpField.values(),
            WifiConnectionRecord.WifiConnectionField.values(), TransferStats.ResultKey.values());

    public final TransferStats stats;
    private final List<ValueSerializer> parts;

    /** {@code parts}: the records of the test (missing ones null), the TransferStats among them. */
    public SpeedRecord(TransferStats stats, List<ValueSerializer> parts) {
        this.stats = stats;
        this.parts = parts;
    }

    public static String getColumnDefinitions(int mode) {
        return SqlHelper.buildColumnDefinitions(COLUMNS, mode);
    }

    public static List<String> getColumnChanges(int newVersion, int oldVersion, String table, int mode) {
        return SqlHelper.alterTableStatements(newVersion, oldVersion, table, COLUMNS, mode);
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        for (ValueSerializer part : parts) {
            if (part != null) {
                part.fillValues(values);
            }
        }
        return values;
    }

    @Override
    public ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    private static TableColumn[] columns(TableColumn[]... groups) {
        List<TableColumn> all = new ArrayList<TableColumn>();
        for (TableColumn[] group : groups) {
            all.addAll(Arrays.asList(group));
        }
        return all.toArray(new TableColumn[0]);
    }
}
