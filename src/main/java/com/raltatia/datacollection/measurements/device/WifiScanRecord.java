/*
 * Turns one Wi-Fi ScanResult into a database row tagged with the measurement name and time from
 * its MeasurementConfig. fillValues walks every WifiField in declaration order, reads the matching
 * ScanResult field or method and hands each value to SqlHelper.putValue. Fields that ScanResult
 * gained in Android 6.0 (API 23) are read only when SDK_INT is above 22. On older releases they
 * are still passed to putValue, with a null value.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public final class WifiScanRecord implements ValueSerializer {
    /**
     * Kept by reference and read only when fillValues runs.
     */
    private final ScanResult scanResult;
    private final String name;
    /**
     * Taken from config.time when the record is built, not when fillValues runs.
     */
    private final long time;

    public WifiScanRecord(MeasurementConfig config, ScanResult result) {
        scanResult = result;
        time = config.time;
        name = config.name;
    }

    /**
     * Column list in the order fillValues writes them; every column carries since-version
     * 3_000_000.
     */
    public enum WifiField implements TableColumn {
        TIME(Long.class),
        WFS_BSSID(String.class),
        WFS_SSID(String.class),
        WFS_CAPABILITIES(String.class),
        WFS_CENTER_FQ_0(Integer.class),
        WFS_CENTER_FQ_1(Integer.class),
        WFS_CHANNEL_WD(Integer.class),
        WFS_FQ(Integer.class),
        WFS_80211MC(Boolean.class),
        WFS_PASSPOINT(Boolean.class),
        WFS_LEVEL(Integer.class),
        WFS_OPERATOR_NAME(String.class),
        WFS_VENUE_NAME(String.class),
        ;

        final Class valueType;
        final int minVersion;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return valueType;
        }

        @Override
        public final int getSinceVersion() {
            return minVersion;
        }

        WifiField(Class valueType) {
            this.valueType = valueType;
            minVersion = 3_000_000;
        }
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues fillValues(ContentValues cv) {
        // Written before the loop because "name" is not a WifiField and so lies outside the
        // enum-driven columns.
        cv.put("name", name);
        for (TableColumn wifiField : WifiField.values()) {
            String wfsName = wifiField.getName();

            // Starts as null, so a column skipped by an SDK check is written as null.
            Object value = null;
            switch ((WifiField) wifiField) {
                case TIME:
                    value = time;
                    break;
                case WFS_BSSID:
                    value = scanResult.BSSID;
                    break;
                case WFS_SSID:
                    value = scanResult.SSID;
                    break;
                case WFS_CAPABILITIES:
                    value = scanResult.capabilities;
                    break;
                case WFS_CENTER_FQ_0:
                    // centerFreq0, centerFreq1, channelWidth, is80211mcResponder,
                    // isPasspointNetwork, operatorFriendlyName and venueName all need API 23,
                    // hence the same check against 22 in each of these cases.
                    if (Build.VERSION.SDK_INT > 22) {
                        value = scanResult.centerFreq0;
                    }
                    break;
                case WFS_CENTER_FQ_1:
                    if (Build.VERSION.SDK_INT > 22) {
                        value = scanResult.centerFreq1;
                    }
                    break;
                case WFS_FQ:
                    value = scanResult.frequency;
                    break;
                case WFS_80211MC:
                    if (Build.VERSION.SDK_INT > 22) {
                        value = scanResult.is80211mcResponder();
                    }
                    break;
                case WFS_PASSPOINT:
                    if (Build.VERSION.SDK_INT > 22) {
                        value = scanResult.isPasspointNetwork();
                    }
                    break;
                case WFS_OPERATOR_NAME:
                    if (Build.VERSION.SDK_INT > 22) {
                        value = scanResult.operatorFriendlyName;
                    }
                    break;
                case WFS_VENUE_NAME:
                    if (Build.VERSION.SDK_INT > 22) {
                        value = scanResult.venueName;
                    }
                    break;
                case WFS_LEVEL:
                    // Signal level in dBm as reported by the scan; the frequency above is in MHz.
                    value = scanResult.level;
                    break;
                case WFS_CHANNEL_WD:
                    // Same API 23 check as the other newer fields, written as a conditional
                    // expression; the int is boxed when the test passes.
                    value = Build.VERSION.SDK_INT > 22 ? scanResult.channelWidth : null;
                    break;
            }
            // Called for every constant, including those whose value stayed null.
            SqlHelper.putValue(cv, wfsName, value);
        }
        return cv;
    }
}
