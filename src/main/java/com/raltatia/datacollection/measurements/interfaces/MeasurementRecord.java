/*
 * Base contract for every measurement: it is Serializable, is attached to a MeasurementConfig, and
 * reports its measurement type and a count.
 */
package com.raltatia.datacollection.measurements.interfaces;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;

import java.io.Serializable;

public interface MeasurementRecord extends Serializable {
    void attach(MeasurementConfig config);

    ColumnMarkers.MeasurementType getType();
    int count();
}
