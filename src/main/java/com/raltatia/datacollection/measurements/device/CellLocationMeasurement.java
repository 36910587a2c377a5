/*
 * Builds SIM-info providers on Android 5.1 (API 22) and later, the release that added
 * SubscriptionManager; on older releases attach and attachCells leave nothing set. attach makes
 * one provider from the SubscriptionManager alone, while attachCells rebuilds a static map with
 * one provider per TelephonyManager. Both getters call onMeasurementFinished before they return
 * either the single provider or the map.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.CellMeasurement;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CellLocationMeasurement extends BaseMeasurement implements CellMeasurement, SimpleMeasurement {
    /**
     * Static, so every instance shares one map keyed by TelephonyManager; attachCells clears it
     * before refilling, so entries from an earlier call never remain.
     */
    private final static Map<TelephonyManager, ValueSerializer> cellLocationBySim = new HashMap<>();

    private SimInfoMeasurement subscriptionMeasurement;

    @Override
    public final void attach(MeasurementConfig config) {
        if (isSupported()) {
            SubscriptionManager sm = (SubscriptionManager) AppContext.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            subscriptionMeasurement = new SimInfoMeasurement(sm);
        }
    }

    @Override
    public final int count() {
        return 0;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.CURRENT_CELL_LOC;
    }

    @Override
    public final void attachCells(MeasurementConfig config, List<TelephonyManager> tms) {
        if (isSupported()) {
            cellLocationBySim.clear();
            SubscriptionManager sm = (SubscriptionManager) AppContext.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            for (TelephonyManager tm : tms) {
                // The field is reassigned on every pass, so after the loop getDataProvider returns
                // the provider built for the last TelephonyManager in the list; an empty list
                // leaves the field as it was.
                subscriptionMeasurement = new SimInfoMeasurement(sm, tm);
                cellLocationBySim.put(tm, subscriptionMeasurement);
            }
        }
    }

    @Override
    public final ValueSerializer getDataProvider() {
        onMeasurementFinished();
        // Null if neither attach nor attachCells has run on a supported release.
        return subscriptionMeasurement;
    }

    @Override
    public final Map<TelephonyManager, ValueSerializer> getCellStates() {
        onMeasurementFinished();
        return cellLocationBySim;
    }

    private static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
