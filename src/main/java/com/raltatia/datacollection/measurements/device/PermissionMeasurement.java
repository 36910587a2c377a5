/*
 * Wraps PermissionData as a measurement: attach only makes a fresh data object, and
 * getDataProvider marks the measurement finished and returns it. No permission status is read
 * here; the values are gathered later, when the returned object is serialized.
 */
package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

public final class PermissionMeasurement extends BaseMeasurement implements SimpleMeasurement {

    private PermissionData permissionData;

    @Override
    public final void attach(MeasurementConfig instruction) {
        permissionData = new PermissionData();
    }

    @Override
    public final ValueSerializer getDataProvider() {
        onMeasurementFinished();

        return permissionData;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.PERMISSION_MEASUREMENT;
    }

    @Override
    public final int count() {
        return 0;
    }
}
