/*
 * Takes one orientation sample from the accelerometer and magnetometer. attach registers this
 * listener for both sensors; onSensorChanged keeps the latest reading of each and, once
 * SensorManager can build a rotation matrix, stores azimuth, pitch and roll in the OrientationData
 * and stops listening. getDataProvider also stops listening, so the sensors are released whether
 * or not a sample arrived, and it returns whatever the data object holds.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OrientationMeasurement extends BaseMeasurement
        implements SensorEventListener, SimpleMeasurement {

    /**
     * Guards registration: set after both sensors are registered and cleared atomically by
     * unregisterSensors, so unregisterListener runs at most once per registration.
     */
    private final AtomicBoolean listening = new AtomicBoolean(false);

    private SensorManager sensorManager;
    private OrientationData orientationData;


    /**
     * These start as zero arrays, never null; getRotationMatrix returns false for zero vectors, so
     * nothing is stored until both sensors have reported real values.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticValues = new float[3];

    @Override
    public final void attach(MeasurementConfig instruction) {

        // A new data object is made even when already listening, so readings that arrive later
        // land in this new object, not the previous one.
        orientationData = new OrientationData();

        if (listening.get()) {
            // registered already
            return;
        }

        Context context = AppContext.context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) {
            return;
        }

        registerSensor(Sensor.TYPE_ACCELEROMETER);
        registerSensor(Sensor.TYPE_MAGNETIC_FIELD);

        listening.set(true);
    }

    private void registerSensor(int sensorType) {
        Sensor defaultSensor = sensorManager.getDefaultSensor(sensorType);

        sensorManager.registerListener(this, defaultSensor,
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public final ValueSerializer getDataProvider() {
        unregisterSensors();
        onMeasurementFinished();

        return orientationData;
    }

    private void unregisterSensors() {
        if (listening.getAndSet(false)) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.ORIENTATION;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values;
        }
        if (accelerometerValues != null && magneticValues != null) {
            final float rotationMatrix[] = new float[9];

            // The second matrix argument receives the inclination matrix, which is discarded; only
            // a true result leads to storing angles.
            if (SensorManager.getRotationMatrix(rotationMatrix, new float[9],
                    accelerometerValues, magneticValues)) {

                final float orientationValues[] = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientationValues);

                orientationData.azimuth = orientationValues[0];
                orientationData.pitch = orientationValues[1];
                orientationData.roll = orientationValues[2];

                // Stops after the first successful sample, making this a single-shot reading.
                unregisterSensors();
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final int count() {
        return 1000;
    }
}
