/*
 * Holds the last battery broadcast snapshot and turns it into a schedule decision and database
 * columns. update copies the extras of a battery Intent into the fields. getSchedule reads level,
 * status and plugged from that state. fillValues and convert walk BatteryField in declaration
 * order and use getValue to map each column to its field; convert also appends the AdParams suffix
 * to every column name.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public class BatteryRecord implements ValueSerializer, ValueConverter {

    /**
     * These fields keep their Java defaults (0, false, null) until update runs, and keep their
     * previous values when update gets a null Intent.
     */
    protected boolean present;
    protected int health;
    protected int level;
    protected int plugged;
    protected int scale;
    protected int status;
    protected String technology;
    protected int temperature;
    protected int voltage;

    /**
     * Sets last known state (for later use)
     *
     * @param intent to be parsed
     */
    public final void update(Intent intent) {
        if (intent == null) {
            return;
        }
        // Each missing int extra becomes -1 and a missing technology string becomes null, while
        // present falls back to true, so an Intent without that extra reads as a present battery.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    @Override
    public ScheduleType getSchedule() {
        // low only when the level is at or below 15 and the battery is neither charging nor plugged in
        boolean l = level <= 15;
        boolean s = status == BatteryManager.BATTERY_STATUS_CHARGING;
        s = s || status == BatteryManager.BATTERY_STATUS_FULL;

        boolean usb = plugged == BatteryManager.BATTERY_PLUGGED_USB;
        boolean ac = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        // BATTERY_PLUGGED_WIRELESS is only compared on API 17 and later; on older devices wireless
        // stays false.
        boolean wireless = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        wireless = wireless && plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        // From here on this local boolean shadows the int field, so the test below uses the
        // combined plug check, not the raw plug value.
        boolean plugged = usb || ac || wireless;

        // Example: level 10, status DISCHARGING, plugged 0 gives BATTERY_LOW, while level 10 with
        // plugged USB gives BATTERY_OKAY. With untouched defaults (level 0, status 0, plugged 0)
        // the result is also BATTERY_LOW.
        if (l && !(s || plugged)) {
            return ScheduleType.BATTERY_LOW;
        } else {
            return ScheduleType.BATTERY_OKAY;
        }
    }

    /**
     * The cast throws ClassCastException for any TableColumn that is not a BatteryField, and no
     * BatteryField constant reaches the default branch.
     */
    private Object getValue(TableColumn p) {
        switch ((BatteryField) p) {
            case BT_LEVEL:
                return level;
            case BT_SCALE:
                return scale;
            case BT_HEALTH:
                return health;
            case BT_PLUGGED:
                return plugged;
            case BT_STATUS:
                return status;
            case BT_TECH:
                return technology;
            case BT_TEMP:
                return temperature;
            case BT_VOLT:
                return voltage;
            case BT_PRESENT:
                return present;
            default:
                return null;
        }
    }

    @Override
    public final ContentValues fillValues(ContentValues values) {
        for (TableColumn ph : BatteryField.values()) {
            // Column names are the enum constant names, for example BT_LEVEL.
            SqlHelper.putValue(values, ph.getName(), getValue(ph));
        }
        return values;
    }

    @Override
    public final ContentValues convert(ContentValues values, AdParams ad) {
        for (TableColumn bt : BatteryField.values()) {
            SqlHelper.putValue(values, bt.getName() + ad.suffix, getValue(bt));
        }
        return values;
    }

    /**
     * The order of the constants is the order in which values are written, and each declared type
     * matches the boxed type that getValue returns for that column.
     */
    public enum BatteryField implements TableColumn {

        BT_LEVEL (Integer.class),
        BT_SCALE (Integer.class),
        BT_HEALTH (Integer.class),
        BT_PLUGGED (Integer.class),
        BT_STATUS (Integer.class),
        BT_TECH (String.class),
        BT_TEMP (Integer.class),
        BT_VOLT (Integer.class),
        BT_PRESENT (Boolean.class);

        final Class type;
        final int sinceVersion;

        BatteryField(Class type) {
            this.type = type;
            this.sinceVersion = 3000000;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return type;
        }

        @Override
        public final int getSinceVersion() {
            return sinceVersion;
        }
    }
}
