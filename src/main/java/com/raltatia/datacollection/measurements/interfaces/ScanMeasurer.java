package com.raltatia.datacollection.measurements.interfaces;

/** A measurement whose results are many rows (one per scanned cell or access point), stored in the ScanResultSink. */
public interface ScanMeasurer extends MeasurementRecord {
}
