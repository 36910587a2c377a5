/*
 * Records the current Wi-Fi access point and remembers which BSSID was last seen in shared
 * preferences. attach runs only with Wi-Fi scan permission: it reads the BSSID, validates it, and
 * when a valid BSSID differs from the stored one it records a scan time through
 * WifiScanMeasurement and stores the new BSSID. An invalid or missing BSSID stores an empty
 * string. attach then builds the connection record that getDataProvider returns, so attach must
 * run first.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.system.AppPreferences;

/**
 * Determines the current Wi-Fi connection.
 */
public final class CurrentWifiMeasurement extends BaseMeasurement implements SimpleMeasurement {
	private static final int MAC_LEN = 17; // BSSID format (six colon-separated hex pairs)

	/**
	 * Stays null until attach runs with Wi-Fi scan permission, and then getDataProvider returns
	 * null.
	 */
	private WifiConnectionRecord connectionRecord;

	@Override
	public final void attach(MeasurementConfig config) {
		if (PermissionManager.InstanceHolder.getInstance().canScanWifi()) {
            WifiManager wifiManager = (WifiManager) AppContext.context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String bssid = null;
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                }
            }
            // A missing Wi-Fi manager or connection info leaves bssid null, so valid is false and
            // saveScanTime is never reached with a null manager.
            boolean valid = bssid != null &&
                    bssid.length() == MAC_LEN &&
                    !bssid.equals("00:00:00:00:00:00") &&
                    !bssid.equals("FF:FF:FF:FF:FF:FF");
            if (valid) {
                String lastWifiId = AppPreferences.Holder.INSTANCE.getPrefs().getString("pref_last_wifi_connection", "");
                // Comparing with the stored value means a scan time is recorded only on a change
                // of access point; reconnecting after an invalid reading also counts, because the
                // stored value was reset to an empty string.
                if (!bssid.equals(lastWifiId)) {
                    WifiScanMeasurement.SingletonHolder.INSTANCE.saveScanTime(wifiManager);
                    saveLastConnection(bssid);
                }
            }
            if (!valid) {
                saveLastConnection(null);
            }
            // Built even when the BSSID was invalid, and the manager passed here may be null.
            connectionRecord = new WifiConnectionRecord(wifiManager);
        }
	}


    @Override
	public final ColumnMarkers.MeasurementType getType() {
		return ColumnMarkers.MeasurementType.CURRENT_WIFI;
	}

	@Override
	public final int count() {
		return 0;
	}

	/**
	 * Marks the measurement finished on every call, even when no record was built.
	 */
	@Override
	public final ValueSerializer getDataProvider() {
		onMeasurementFinished();
		return connectionRecord;
	}

    /**
     * Null is stored as an empty string, so the stored value is never null.
     */
    private static void saveLastConnection(String bssid) {
        String bssidVal = bssid;
        if (bssidVal == null) {
            bssidVal = "";
        }
        SharedPreferences.Editor editor = AppPreferences.Holder.INSTANCE.getPrefs().edit();
        editor.putString("pref_last_wifi_connection", bssidVal);
        editor.apply();
    }

}
