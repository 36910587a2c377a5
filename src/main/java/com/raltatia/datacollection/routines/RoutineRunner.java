package com.raltatia.datacollection.routines;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.events.EventPair;
import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.device.BatteryMeasurement;
import com.raltatia.datacollection.measurements.device.BatteryMeasurement2;
import com.raltatia.datacollection.measurements.device.CallInOutMeasurement;
import com.raltatia.datacollection.measurements.device.CallParametersMeasurement;
import com.raltatia.datacollection.measurements.device.CellLocationMeasurement;
import com.raltatia.datacollection.measurements.device.CellLocationMeasurement2;
import com.raltatia.datacollection.measurements.device.CellScanMeasurement;
import com.raltatia.datacollection.measurements.device.ConnectivityMeasurement;
import com.raltatia.datacollection.measurements.device.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurements.device.DataUsageMeasurement;
import com.raltatia.datacollection.measurements.device.LightMeasurement;
import com.raltatia.datacollection.measurements.device.LocationMeasurement;
import com.raltatia.datacollection.measurements.device.OrientationMeasurement;
import com.raltatia.datacollection.measurements.device.PermissionMeasurement;
import com.raltatia.datacollection.measurements.device.PressureMeasurement;
import com.raltatia.datacollection.measurements.device.ProximityMeasurement;
import com.raltatia.datacollection.measurements.device.PublicIpMeasurement;
import com.raltatia.datacollection.measurements.device.ScreenStateMeasurement;
import com.raltatia.datacollection.measurements.device.ServiceStateMeasurement;
import com.raltatia.datacollection.measurements.device.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurements.device.SignificantMotionSdkMeasurement;
import com.raltatia.datacollection.measurements.device.StepDetectionMeasurement;
import com.raltatia.datacollection.measurements.device.TemperatureMeasurement;
import com.raltatia.datacollection.measurements.device.TimeMeasurement;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.device.WifiScanMeasurement;
import com.raltatia.datacollection.measurements.device.WifiStateMeasurement;
import com.raltatia.datacollection.measurements.interfaces.MeasurementRecord;
import com.raltatia.datacollection.measurements.interfaces.ProbeProvider;
import com.raltatia.datacollection.measurements.interfaces.ScanMeasurer;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.measurements.video.VideoMeasurement;
import com.raltatia.datacollection.measurements.video.VideoRoutine;
import com.raltatia.datacollection.measurements.probes.Probe;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.AppPreferences;
import com.raltatia.datacollection.system.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs one collection routine (its measurements, then storing their rows): the routine's measurements are taken at its
 * start and again at its end, and each type's row gets the records' START and END columns (plain columns for records
 * that are no ValueConverter, scans stored by themselves once), then the events that the records raise are passed on.
 */
public final class RoutineRunner {
    private static final RoutineRunner INSTANCE = new RoutineRunner();
    /** Every measurement the SDK has; the routine's types pick among them. */
    private static final Class<?>[] MEASUREMENTS = {BatteryMeasurement2.class, BatteryMeasurement.class, CallInOutMeasurement.class,
            CallParametersMeasurement.class, CellLocationMeasurement2.class, CellLocationMeasurement.class, CellScanMeasurement.class,
            CurrentWifiMeasurement.class, DataUsageMeasurement.class, LightMeasurement.class, LocationMeasurement.class,
            OrientationMeasurement.class, PermissionMeasurement.class, PressureMeasurement.class, ProximityMeasurement.class,
            PublicIpMeasurement.class, ScreenStateMeasurement.class, ServiceStateMeasurement.class, SignalStrengthMeasurement.class,
            SignificantMotionSdkMeasurement.class, StepDetectionMeasurement.class, TemperatureMeasurement.class, TimeMeasurement.class,
            WifiStateMeasurement.class, ConnectivityMeasurement.class, WifiScanMeasurement.class};

    private RoutineRunner() {
    }

    public static RoutineRunner getInstance() {
        return INSTANCE;
    }

    /** The routine of the SDK config with this id; empty when there is none. */
    public static JSONObject routine(int routineId) {
        JSONObject routine = ConfigRegistry.getInstance().config.getRoutines().optJSONObject(routineId);
        return routine != null ? routine : new JSONObject();
    }

    static List<String> names(JSONObject routine, String key) {
        List<String> names = new ArrayList<>();
        JSONArray array = routine.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return names;
    }

    public void run(Context context, int routineId) {
        List<String> types = names(routine(routineId), "types");
        MeasurementConfig config = new MeasurementConfig("routine_" + routineId, MeasurementType.CORE, null, true);
        List<TelephonyManager> phones = Collections.singletonList((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        Set<Probe> probes = new HashSet<>();
        Map<MeasurementType, ContentValues> rows = new EnumMap<>(MeasurementType.class);
        List<ValueSerializer> records = new ArrayList<>();
        for (AdParams marker : AdParams.values()) {
            List<MeasurementRecord> measurements = new ArrayList<>();
            long wait = 0;
            for (Class<?> measurementClass : MEASUREMENTS) {
                MeasurementRecord measurement = newMeasurement(measurementClass);
                if (!types.contains(measurement.getType().name()) || marker == AdParams.END && measurement instanceof ScanMeasurer) {
                    continue;
                }
                for (Probe probe : measurement instanceof ProbeProvider ? ((ProbeProvider) measurement).getProbes() : Collections.<Probe>emptySet()) {
                    if (probes.add(probe)) {
                        probe.start(phones);
                    }
                }
                measurement.attach(config);
                wait = Math.max(wait, measurement.count());
                measurements.add(measurement);
            }
            Util.sleep(wait);
            for (MeasurementRecord measurement : measurements) {
                ValueSerializer record = measurement instanceof SimpleMeasurement ? ((SimpleMeasurement) measurement).getDataProvider() : null;
                if (record == null) {
                    continue;
                }
                if (!rows.containsKey(measurement.getType())) {
                    rows.put(measurement.getType(), new ContentValues());
                }
                ContentValues row = rows.get(measurement.getType());
                if (record instanceof ValueConverter) {
                    ((ValueConverter) record).convert(row, marker);
                } else {
                    record.fillValues(row);
                }
                records.add(record);
            }
        }
        for (Probe probe : probes) {
            probe.stop();
        }
        VideoMeasurement video = VideoRoutine.run(context, config.name); // when the video test settings name this routine
        if (video != null) {
            rows.put(video.getType(), video.getDataProvider().fillValues(new ContentValues()));
        }
        for (Map.Entry<MeasurementType, ContentValues> row : rows.entrySet()) {
            row.getValue().put(TimeRecord.TimeField.TIME.name(), config.time);
            MeasurementDatabase.getInstance().insert(row.getKey(), row.getValue());
        }
        for (ValueSerializer record : records) {
            raise(record.getSchedule());
        }
    }

    private static MeasurementRecord newMeasurement(Class<?> measurementClass) {
        try {
            return (MeasurementRecord) measurementClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Passes the event on when it ends the state of its complement (the last event of each pair is kept in the preferences). */
    private static void raise(ScheduleType event) {
        if (event == null || event.complement == null) {
            return;
        }
        ScheduleType complement = EventPair.fromEvent(event).complements.get(0);
        SharedPreferences prefs = AppPreferences.getPrefs();
        boolean changed = prefs.getBoolean("event_" + complement, false);
        prefs.edit().putBoolean("event_" + complement, false).putBoolean("event_" + event, true).apply();
        if (changed) {
            RoutineService.schedule(event);
        }
    }
}
