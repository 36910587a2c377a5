/*
 * Measurement that hands out a single ValueSerializer for its values.
 */
package com.raltatia.datacollection.measurements.interfaces;

public interface SimpleMeasurement extends MeasurementRecord {
    ValueSerializer getDataProvider();
}
