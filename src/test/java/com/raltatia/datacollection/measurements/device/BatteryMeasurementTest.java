package com.raltatia.datacollection.measurements.device;

import static org.junit.Assert.assertEquals;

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

    private static ContentValues measure(int level, int status, int plugged, BatteryMeasurement2 m) {
        AppContext.context = RuntimeEnvironment.getApplication();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        AppContext.context.sendStickyBroadcast(battery);
        m.attach(new MeasurementConfig("test", ColumnMarkers.MeasurementType.BATTERY, null, false));
        BatteryRecord record = (BatteryRecord) m.getDataProvider();
        return record.fillValues(new ContentValues());
    }

    @Test
    public void stickyBatteryIntentBecomesARow() {
        BatteryMeasurement2 m = new BatteryMeasurement2();
        ContentValues row = measure(42, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, m);
        assertEquals(Integer.valueOf(42), row.getAsInteger("BT_LEVEL"));
        assertEquals(Integer.valueOf(100), row.getAsInteger("BT_SCALE"));
        assertEquals(ColumnMarkers.MeasurementType.BATTERY, m.getType());
    }

    @Test
    public void lowUnpluggedBatteryRaisesBatteryLowAndChargingDoesNot() {
        BatteryMeasurement2 m = new BatteryMeasurement2();
        measure(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, m);
        assertEquals(ScheduleType.BATTERY_LOW, m.getDataProvider().getSchedule());
        measure(10, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, m);
        assertEquals(ScheduleType.BATTERY_OKAY, m.getDataProvider().getSchedule());
    }
}
