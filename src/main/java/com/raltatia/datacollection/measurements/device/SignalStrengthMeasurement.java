/*
 * Keeps one SignalStrengthData per TelephonyManager and stores samples on a background thread.
 * submitSample finds or creates the manager's data, makes sure it has a running single-thread
 * executor, queues a task that stores the sample and network type, and points mData at that data.
 * getDataProvider returns the most recently sampled data, getCellStates the whole per-manager map,
 * and shutdownPool stops one manager's executor. All of this state is static, so every instance
 * sees the same data.
 */
package com.raltatia.datacollection.measurements.device;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.probes.Probe;
import com.raltatia.datacollection.measurements.probes.Requirements;
import com.raltatia.datacollection.measurements.interfaces.CellMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ProbeProvider;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.system.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Signal strength measurement
 */
public final class SignalStrengthMeasurement extends BaseMeasurement implements ProbeProvider,CellMeasurement,SimpleMeasurement {


    /**
     * Starts with no sample, so getDataProvider gives all-null columns until submitSample runs.
     */
    private static SignalStrengthData mData = new SignalStrengthData();
    /**
     * Filled lazily by getDataFor; getCellStates returns this map itself.
     */
    private static final Map<TelephonyManager,ValueSerializer> mStates = new HashMap<>();
    @Override
    public void attach(MeasurementConfig config) {

    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public ValueSerializer getDataProvider() {
        onMeasurementFinished();
        return mData;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNAL_STRENGTH;
    }

    @Override
    public Set<Probe> getProbes() {
        Set<Probe> probes = new HashSet<>();
        probes.add(Requirements.PhoneStateRequirement.getInstance());
        return probes;
    }

    @Override
    public Map<TelephonyManager, ValueSerializer> getCellStates() {
        onMeasurementFinished();
        return mStates;
    }

    @Override
    public void attachCells(MeasurementConfig config, List<TelephonyManager> managers) {

    }

    /**
     * Calling this for a manager that was never sampled still creates an entry through getDataFor.
     * Shutdown waits up to 5 seconds for queued samples, then calls shutdownNow and waits 5 more
     * before warning, so it can block for about 10 seconds.
     */
    public static void shutdownPool(TelephonyManager manager) {
        SignalStrengthData data = getDataFor(manager);
        if(data.executor != null) {
            data.executor.shutdown();
            try {
                if (!data.executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    data.executor.shutdownNow();
                    if (!data.executor.awaitTermination(5, TimeUnit.SECONDS))
                        Logger.warn("SignalStrengthMeasRslt", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                data.executor.shutdownNow();
            }
        }
    }

    public static void submitSample(final SignalStrength signalStrength,final TelephonyManager manager) {
        final SignalStrengthData data = getDataFor(manager);
        // A shut-down executor takes no tasks, so the first sample after shutdownPool creates a
        // new one.
        if(data.executor == null || data.executor.isShutdown())
            data.executor = Executors.newSingleThreadExecutor(); // one thread: samples are kept in order

        data.executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The fields change only when this task runs, so a reader right after submitSample
                // may still see the previous sample.
                data.networkType = manager.getNetworkType();
                data.signalStrength = signalStrength;
                return null;
            }
        });
        mData = data;
    }

    private static SignalStrengthData getDataFor(TelephonyManager manager){
        SignalStrengthData data;
        if(mStates.containsKey(manager)){
            data = (SignalStrengthData) mStates.get(manager);
        }
        else {
            data = new SignalStrengthData();
            mStates.put(manager, data);
        }
        return data;
    }

}
