/*
 * Measurement that is bound to a MeasurementConfig through bind as well as attach, and exposes one
 * ValueSerializer.
 */
package com.raltatia.datacollection.measurements.interfaces;

import com.raltatia.datacollection.measurements.MeasurementConfig;

public interface StatefulMeasurement extends MeasurementRecord {
    void bind(MeasurementConfig config);

    ValueSerializer getDataProvider();
}
