/*
 * Wraps one lazily created StepMeasurement that all instances share through a static field. It
 * forwards attach, count and getDataProvider to it only on Android 4.4 (API 19) and later, the
 * release that added the step-detector sensor type. On earlier releases it attaches nothing,
 * counts 0 and provides null.
 */
package com.raltatia.datacollection.measurements.device;

import android.os.Build;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

public final class StepDetectionMeasurement extends BaseMeasurement implements SimpleMeasurement {
    private static StepMeasurement stepMeasurement;

    /**
     * Creates the shared instance on first use; every later call, from any
     * StepDetectionMeasurement, gets the same one.
     */
    private static StepMeasurement getStepDetector() {
        if (stepMeasurement == null) {
            stepMeasurement = new StepMeasurement();
        }
        return stepMeasurement;
    }

    @Override
    public final void attach(MeasurementConfig config) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getStepDetector().attach(config);
        }
    }

    @Override
    public final int count() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return getStepDetector().count();
        }
        return 0;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.STEP_OCCURRED;
    }

    @Override
    public final ValueSerializer getDataProvider() {
        // Runs before the provider is fetched, even on releases where the result is null.
        onMeasurementFinished();
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 ? getStepDetector().getDataProvider() : null;
    }
}
