/*
 * Reads whether Wi-Fi is enabled into a new WifiState on each attach, which also updates the
 * shared WifiState. getDataProvider marks the measurement finished and returns that state.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

public final class WifiStateMeasurement extends BaseMeasurement implements SimpleMeasurement {

	private WifiState wifiState;

	@Override
	public final void attach(MeasurementConfig config) {
		WifiManager wifiManager = (WifiManager) AppContext.context.getSystemService(Context.WIFI_SERVICE);
		wifiState = new WifiState();
		// setEnabled updates both this new state and WifiState.getInstance(), so the shared
		// instance tracks the latest reading.
		wifiState.setEnabled(wifiManager.isWifiEnabled());
	}

	@Override
	public final ValueSerializer getDataProvider() {
		onMeasurementFinished();
		return wifiState;
	}

	@Override
	public final MeasurementType getType() {
		return MeasurementType.WIFI_ON_OFF;
	}

	@Override
	public final int count() {
		return 0;
	}
}
