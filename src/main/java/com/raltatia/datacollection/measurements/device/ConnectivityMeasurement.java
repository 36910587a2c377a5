/*
 * Records which network type is active. attach fills a new ConnectivityRecord from
 * ConnectivityManager, and getDataProvider finishes the measurement and returns that record.
 */
package com.raltatia.datacollection.measurements.device;

import android.Manifest.permission;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.permissions.PermissionManager;

public final class ConnectivityMeasurement extends BaseMeasurement implements SimpleMeasurement {

	private ConnectivityRecord record;

	@Override
	public final void attach(MeasurementConfig config) {
		record = new ConnectivityRecord();
		// From API 23 the network-state permission is checked at run time. Without it the record
		// keeps connectionType -1 and a null connected flag, so its schedule is EMPTY.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
				&& !PermissionManager.InstanceHolder.getInstance().isGranted(permission.ACCESS_NETWORK_STATE)) {
			return;
		}

		ConnectivityManager cm = (ConnectivityManager) AppContext.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			record.setConnectionType(activeNetwork.getType());
		} else {
			// With no active network the type is -1, which is not TYPE_WIFI. connected therefore
			// becomes false, and the schedule is WIFI_DISCONNECTED rather than EMPTY.
			record.setConnectionType(-1);
		}
	}

	@Override
	public final ValueSerializer getDataProvider() {
		onMeasurementFinished();
		return record;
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
