/*
 * Base class for one-shot sensor readings. attach registers for the sensor type the subclass
 * chooses, the first onSensorChanged copies accuracy and the first value into the
 * subclass-supplied SensorReading, then unregisters. The listening flag makes registration and
 * unregistration each happen at most once per cycle. getDataProvider also stops listening, so the
 * reading cannot change after it has been handed out.
 */
package com.raltatia.datacollection.measurements.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SensorMeasurement extends BaseMeasurement implements SensorEventListener, SimpleMeasurement {
    private SensorReading reading;
    private SensorManager sensorManager;
    /**
     * True while a listener is registered. The flag is flipped with compareAndSet, so concurrent
     * attach or stop calls cannot register or unregister twice.
     */
    private final AtomicBoolean listening = new AtomicBoolean(false);

    abstract int getSensorType();

    @Override
    public ColumnMarkers.MeasurementType getType() {
        // Null unless a subclass overrides it.
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        StringBuilder sb = new StringBuilder("onSensorChanged() called with: event = [");
        sb.append(sensorEvent);
        sb.append("]");
        this.reading.accuracy = sensorEvent.accuracy;
        // Only the first value of the event is kept, and an empty values array stores 0.
        this.reading.value = sensorEvent.values.length > 0 ? sensorEvent.values[0] : 0.0f;
        stopListening();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        StringBuilder sb = new StringBuilder("onAccuracyChanged() called with: sensor = [");
        sb.append(sensor);
        sb.append("], accuracy = [");
        sb.append(i);
        sb.append("]");
    }

    @Override
    public final void attach(MeasurementConfig measurementConfig) {
        // A repeated attach while already listening does nothing.
        if (this.listening.compareAndSet(false, true)) {
            boolean registered = false;
            this.sensorManager = (SensorManager) AppContext.context.getApplicationContext().getSystemService("sensor");
            if (this.sensorManager != null) {
                Sensor defaultSensor = this.sensorManager.getDefaultSensor(getSensorType());
                if (defaultSensor != null) {
                    // Delay 0 is SensorManager.SENSOR_DELAY_FASTEST.
                    registered = this.sensorManager.registerListener(this, defaultSensor, 0);
                }
            }
            if (!registered) {
                // Resets the flag when there is no manager, no sensor, or registration failed, so
                // a later attach can try again.
                this.listening.set(false);
            }
        }
    }

    private void stopListening() {
        if (this.listening.compareAndSet(true, false)) {
            if (this.sensorManager == null) {
                this.sensorManager = (SensorManager) AppContext.context.getApplicationContext().getSystemService("sensor");
            }
            SensorManager sensorManager = this.sensorManager;
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            } else {
                // With no manager to unregister from, the flag is set back to true so a later call
                // can retry.
                this.listening.set(true);
            }
        }
    }

    @Override
    public final ValueSerializer getDataProvider() {
        // Unregisters before returning, so a pending event cannot overwrite the reading
        // afterwards.
        stopListening();
        onMeasurementFinished();
        return this.reading;
    }

    SensorMeasurement(SensorReading sensorReading) {
        this.reading = sensorReading;
    }
}
