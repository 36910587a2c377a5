/*
 * Declares a single no-argument reset() operation for implementing classes to define.
 */
package com.raltatia.datacollection.measurements.device;

public interface Resettable {
    void reset();
}
