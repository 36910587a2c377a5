package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

/** The current Wi-Fi connection: access point, network name, the device's IPv4 address (as int), signal and link speed. */
public final class WifiConnectionRecord implements ValueSerializer, ValueConverter {
    private final WifiInfo wifiInfo;

    public WifiConnectionRecord(WifiManager wifiManager) {
        wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    @Override
    public final ContentValues fillValues(ContentValues values) {
        for (WifiConnectionField field : WifiConnectionField.values()) {
            SqlHelper.putValue(values, field.getName(), getValue(field));
        }
        return values;
    }

    @Override
    public final ContentValues convert(ContentValues values, ColumnMarkers.AdParams adParams) {
        for (WifiConnectionField field : WifiConnectionField.values()) {
            SqlHelper.putValue(values, field.getName() + adParams.suffix, getValue(field));
        }
        return values;
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    private Object getValue(WifiConnectionField field) {
        if (wifiInfo == null) {
            return null;
        }
        switch (field) {
            case WF_BSSID:
                return wifiInfo.getBSSID();
            case WF_SSID:
                return wifiInfo.getSSID();
            case WF_IP:
                return wifiInfo.getIpAddress();
            case WF_RSSI:
                return wifiInfo.getRssi();
            case WF_LINK_SPEED:
                return wifiInfo.getLinkSpeed();
            default:
                return null;
        }
    }

    public enum WifiConnectionField implements TableColumn {
        WF_BSSID(String.class),
        WF_SSID(String.class),
        WF_IP(Integer.class),
        WF_RSSI(Integer.class),
        WF_LINK_SPEED(Integer.class);

        final Class type;

        WifiConnectionField(Class type) {
            this.type = type;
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
            return 3000000;
        }
    }
}
