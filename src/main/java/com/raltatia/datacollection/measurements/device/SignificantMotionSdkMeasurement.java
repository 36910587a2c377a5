/*
 * Gates the significant-motion measurement on the Android version. It lazily builds one shared
 * SignificantMotionMeasurement and passes attach, count and getDataProvider to it only when
 * SDK_INT is at least 18, the level where Sensor.TYPE_SIGNIFICANT_MOTION exists. Below 18, attach
 * does nothing, count is 0 and the data provider is null.
 */
package com.raltatia.datacollection.measurements.device;

import android.os.Build;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

public final class SignificantMotionSdkMeasurement extends BaseMeasurement implements SimpleMeasurement {

    private static SignificantMotionMeasurement mMeas;
    private static SignificantMotionMeasurement getMeasurement(){
        if(mMeas == null)
            mMeas = new SignificantMotionMeasurement();
        return mMeas;
    }

    @Override
    public void attach(MeasurementConfig config) {
        if (Build.VERSION.SDK_INT >= 18) {
            SignificantMotionSdkMeasurement.getMeasurement().attach(config);
        }
    }

    @Override
    public int count() {
        return Build.VERSION.SDK_INT >= 18 ? SignificantMotionSdkMeasurement.getMeasurement().count() : 0;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNIFICANT_MOTION;
    }

    @Override
    public ValueSerializer getDataProvider() {
        onMeasurementFinished();
        // onMeasurementFinished runs on this wrapper whether or not a provider is returned.
        return Build.VERSION.SDK_INT >= 18 ? getMeasurement().getDataProvider() : null;
    }
}
