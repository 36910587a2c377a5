/*
 * Tracks the latest service state per TelephonyManager. All of it lives in static fields, so every
 * instance sees the same data. updateServiceState reuses or creates one ServiceStateData per
 * manager and points current at the one just updated. getDataProvider returns that latest entry,
 * and getCellStates returns the whole per-manager map. attach and attachCells do nothing, so data
 * only arrives through updateServiceState.
 */
package com.raltatia.datacollection.measurements.device;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.CellMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ProbeProvider;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.measurements.probes.Probe;
import com.raltatia.datacollection.measurements.probes.TelephonyProbes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ServiceStateMeasurement extends BaseMeasurement implements ProbeProvider, CellMeasurement, SimpleMeasurement {
    /**
     * Starts as an empty holder, so getDataProvider before any update returns all-null columns.
     */
    private static ServiceStateData current = new ServiceStateData();
    /**
     * Keyed by the manager's equals and hashCode. The map itself is returned by getCellStates.
     */
    private static final Map<TelephonyManager, ValueSerializer> resultsByManager = new HashMap<>();

    @Override
    public final ColumnMarkers.MeasurementType getType() {
        return ColumnMarkers.MeasurementType.SERVICE_STATE;
    }

    @Override
    public final int count() {
        // Always 0.
        return 0;
    }

    @Override
    public final void attach(MeasurementConfig measurementConfig) {
    }

    @Override
    public final void attachCells(MeasurementConfig measurementConfig, List<TelephonyManager> list) {
    }

    @Override
    public final ValueSerializer getDataProvider() {
        onMeasurementFinished();
        return current;
    }

    public static void updateServiceState(ServiceState serviceState, TelephonyManager telephonyManager) {
        ServiceStateData serviceStateData;
        // Reuses the existing holder for a known manager and updates it in place, so earlier
        // references to it see the new state.
        if (resultsByManager.containsKey(telephonyManager)) {
            serviceStateData = (ServiceStateData) resultsByManager.get(telephonyManager);
            serviceStateData.serviceState = serviceState;
        } else {
            ServiceStateData newData = new ServiceStateData();
            newData.serviceState = serviceState;
            resultsByManager.put(telephonyManager, newData);
            serviceStateData = newData;
        }
        // Whichever manager updated most recently becomes the one getDataProvider reports.
        current = serviceStateData;
    }

    @Override
    public final Set<Probe> getProbes() {
        // A new set is built on each call, holding the single shared ServiceStateProbe instance.
        HashSet<Probe> hashSet = new HashSet<>();
        hashSet.add(TelephonyProbes.ServiceStateProbe.getInstance());
        return hashSet;
    }

    @Override
    public final Map<TelephonyManager, ValueSerializer> getCellStates() {
        onMeasurementFinished();
        // Returns the live static map, not a snapshot, so later updates show through it.
        return resultsByManager;
    }
}
