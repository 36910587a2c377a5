/*
 * Takes a one-off battery snapshot: attach reads the sticky battery-changed broadcast and loads it
 * into a fresh BatteryData, and getDataProvider marks the measurement finished and hands that
 * object back. attach must run before getDataProvider, or null is returned.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

public final class BatteryMeasurement extends BaseMeasurement implements SimpleMeasurement {

    private BatteryData batteryData;

    @Override
    public final void attach(MeasurementConfig instruction) {
        new StringBuilder("perform() called with: instruction = [").append(instruction).append("]");

        this.batteryData = new BatteryData();

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Passing a null receiver registers nothing; Android just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, so the current state is read synchronously and no later
        // unregister call is needed.
        Intent intent =
                AppContext.context.registerReceiver(null, batteryFilter);

        batteryData.update(intent);
    }

    @Override
    public final  ValueSerializer getDataProvider() {
        onMeasurementFinished();

        return batteryData;
    }




    @Override
    public final MeasurementType getType() {
        return MeasurementType.POWER_ON_OFF;
    }

    @Override
    public final int count() {
        return 0;
    }
}
