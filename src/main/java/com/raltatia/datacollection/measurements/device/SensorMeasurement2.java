/*
 * Base for measurements built on a one-shot trigger sensor. attach registers a listener on the
 * subclass's sensor type that resets the subclass's delegate when the sensor fires, and it cancels
 * the request after two seconds. getDataProvider also cancels the request and returns the delegate
 * as the result. attach must run first, because it sets the sensor and the shared SensorManager.
 */
package com.raltatia.datacollection.measurements.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(18)
public abstract class SensorMeasurement2 extends BaseMeasurement implements SimpleMeasurement {

	private Sensor sensor;
	/**
	 * Static and filled lazily on the first attach, so all subclass instances share one
	 * SensorManager.
	 */
	private static SensorManager sensorManager;
	private final TriggerEventListener triggerListener = new TriggerEventListener() {
		@Override
		public final void onTrigger(TriggerEvent triggerEvent) {
			// A trigger sensor fires at most once per request, and each firing clears the
			// delegate's state through reset.
			getDelegate().reset();
		}
	};

	abstract int getSensorType();

	abstract Resettable getDelegate();

	@Override
	public final void attach(MeasurementConfig config) {
		// Trigger sensors need API 18. Below that level nothing is registered and no timer starts.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return;
		}

		if (sensorManager == null) {
			sensorManager = (SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE);
		}

		sensor = sensorManager.getDefaultSensor(getSensorType());
		// If the device has no sensor of this type, no request is made, but the timer below still
		// runs.
		if (sensor != null) {
			sensorManager.requestTriggerSensor(triggerListener, sensor);
		}

		// Cancel the trigger request after two seconds.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public final void run() {
				timer.cancel();
				if (triggerListener != null) {
					try {
						sensorManager.cancelTriggerSensor(triggerListener, sensor);
					} catch (IllegalArgumentException e) {
						// Cancelling failed; nothing more to do.
					}
				}
			}
		}, 2000);
	}

	@Override
	public final ValueSerializer getDataProvider() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				sensorManager.cancelTriggerSensor(triggerListener, sensor);
			} catch (IllegalArgumentException e) {
				// Cancelling failed; the current values are returned anyway.
			}
		}
		onMeasurementFinished();
		// The delegate must also implement ValueSerializer, or this cast throws
		// ClassCastException.
		return (ValueSerializer) getDelegate();
	}

	@Override
	public MeasurementType getType() {
		// Returns null unless a subclass overrides it.
		return null;
	}
}
