/*
 * Reports whether a call is active as CallState objects, whose only output is a schedule, either
 * for the default telephony manager or per SIM card. attach fills a single state from the default
 * manager, and attachCells puts one state per given manager into states. getDataProvider returns
 * the single state, falling back to the map entry for the default manager when attach has not run.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.CellMeasurement;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallInOutMeasurement extends BaseMeasurement
        implements CellMeasurement, SimpleMeasurement {

    private CallState state;
    private final Map<TelephonyManager, ValueSerializer> states = new HashMap<>();
    private TelephonyManager telephonyManager;

    @Override
    public final int count() {
        return 0;
    }

    @Override
    public final void attach(MeasurementConfig config) {
        // A fresh CallState starts with active null. If the manager is unavailable or reports
        // another state, active stays null and the schedule is EMPTY.
        state = new CallState();

        if (getTelephonyManager() != null) {
            CallState callState = state;

            int activeState = getTelephonyManager().getCallState();
            if (activeState == TelephonyManager.CALL_STATE_IDLE) {
                callState.active = false;
            }
            // RINGING counts as active just like OFFHOOK, so an incoming ring already gives
            // CALL_STARTED.
            if (activeState == TelephonyManager.CALL_STATE_OFFHOOK || activeState == TelephonyManager.CALL_STATE_RINGING) {
                callState.active = true;
            }
        }
    }

    private TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager =
                    (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    @Override
    public final ValueSerializer getDataProvider() {
        if (state == null && states != null && !states.isEmpty()) {
            // This fallback yields null if the default manager is not a key of states.
            state = (CallState) states.get(getTelephonyManager());
        }
        onMeasurementFinished();
        return state;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.CALL_IN_OUT;
    }

    @Override
    public final void attachCells(MeasurementConfig config, List<TelephonyManager> tmByCard) {
        states.clear();
        for (TelephonyManager tm : tmByCard) {
            CallState callState = new CallState();
            // Here every non-IDLE state is active, which matches the two explicit checks in
            // attach.
            callState.active = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            states.put(tm, callState);
        }
    }

    @Override
    public final Map<TelephonyManager, ValueSerializer> getCellStates() {
        // Returns the same map instance that attachCells clears and refills.
        return states;
    }
}
