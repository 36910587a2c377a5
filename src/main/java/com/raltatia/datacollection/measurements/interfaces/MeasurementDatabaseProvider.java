/*
 * Subtype of DatabaseProvider for measurement storage; it adds no methods of its own.
 */
package com.raltatia.datacollection.measurements.interfaces;

import com.raltatia.datacollection.system.DatabaseProvider;

public interface MeasurementDatabaseProvider extends DatabaseProvider {
}
