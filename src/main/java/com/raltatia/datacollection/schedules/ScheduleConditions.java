package com.raltatia.datacollection.schedules;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.schedules.types.ScheduleType;

/** Tells whether the device is now in the state a schedule event names (Wi-Fi connected, power connected, or their complements). */
public final class ScheduleConditions {

    @SuppressWarnings("deprecation")
    public static boolean isSatisfied(ScheduleType type) {
        Context context = AppContext.context;
        switch (type) {
            case WIFI_CONNECTED:
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
            case POWER_CONNECTED:
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            case WIFI_DISCONNECTED:
            case POWER_DISCONNECTED:
                return !isSatisfied(type.complement);
            default:
                throw new IllegalArgumentException("No condition check for " + type);
        }
    }
}
