/*
 * Contract for measurements that read telephony state: attachCells binds a list of telephony
 * managers, and getCellStates returns one serializer per manager.
 */
package com.raltatia.datacollection.measurements.interfaces;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementConfig;

import java.util.List;
import java.util.Map;

public interface CellMeasurement extends MeasurementRecord {

    void attachCells(MeasurementConfig config, List<TelephonyManager> telephonyManagers);
    Map<TelephonyManager, ValueSerializer> getCellStates();

}
