package com.raltatia.datacollection.measurements.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.schedules.types.ScheduleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryMeasurementTest {

    private static ContentValues measure(int level, int status, int plugged, ColumnMarkers.AdParams marker, BatteryMeasurement2 m) {
        AppContext.context = RuntimeEnvironment.getApplication();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        AppContext.context.sendStickyBroadcast(battery);
        m.attach(new MeasurementConfig("test", ColumnMarkers.MeasurementType.BATTERY, null, false));
        BatteryMeasurement3 record = (BatteryMeasurement3) m.getDataProvider();
        return marker == null ? record.fillValues(new ContentValues()) : record.convert(new ContentValues(), marker);
    }

    @Test
    public void stickyBatteryIntentBecomesARow() {
        BatteryMeasurement2 m = new BatteryMeasurement2();
        ContentValues row = measure(42, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, null, m);
        assertEquals(Integer.valueOf(42), row.getAsInteger("BT_LEVEL"));
        assertEquals(Integer.valueOf(100), row.getAsInteger("BT_SCALE"));
        assertTrue(m.isFinished());
        assertEquals(ColumnMarkers.MeasurementType.BATTERY, m.getType());
    }

    @Test
    public void startAndEndRowsUseSuffixedColumns() {
        ContentValues row = measure(80, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC,
                ColumnMarkers.AdParams.END, new BatteryMeasurement2());
        assertEquals(Integer.valueOf(80), row.getAsInteger("BT_LEVEL" + ColumnMarkers.AdParams.END.suffix));
    }

    @Test
    public void lowUnpluggedBatteryRaisesBatteryLowAndChargingDoesNot() {
        BatteryMeasurement2 m = new BatteryMeasurement2();
        measure(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, null, m);
        assertEquals(ScheduleType.BATTERY_LOW, m.getDataProvider().getSchedule());
        measure(10, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, null, m);
        assertEquals(ScheduleType.BATTERY_OKAY, m.getDataProvider().getSchedule());
    }
}
