/*
 * Exposes the shared CallEvent instance as this measurement's data, so the values written to that
 * singleton elsewhere are what gets stored. It also declares the phone-state requirement it needs.
 * count always returns 0, and getDataProvider signals completion before handing back the event.
 */
package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.ProbeProvider;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.measurements.probes.Probe;
import com.raltatia.datacollection.measurements.probes.Requirements;

import java.util.HashSet;
import java.util.Set;

public final class CallParametersMeasurement extends BaseMeasurement
        implements ProbeProvider, SimpleMeasurement {

    private CallEvent callEvents;

    @Override
    public final void attach(MeasurementConfig config) {
        callEvents = CallEvent.getInstance();
    }

    @Override
    public final int count() {
        return 0;
    }

    @Override
    public final ValueSerializer getDataProvider() {
        onMeasurementFinished();
        return callEvents;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.CALL_PARAMETERS;
    }

    @Override
    public final Set<Probe> getProbes() {
        // A new set is built on each call and holds only the phone-state requirement instance.
        HashSet<Probe> probes = new HashSet<>();
        probes.add(Requirements.PhoneStateRequirement.getInstance());
        return probes;
    }
}
