/*
 * Supplies the set of probes that a component exposes for measurement.
 */
package com.raltatia.datacollection.measurements.interfaces;

import com.raltatia.datacollection.measurements.probes.Probe;

import java.util.Set;

public interface ProbeProvider {
    Set<Probe> getProbes();
}
