package com.raltatia.datacollection.measurements.device;

import android.app.ActivityManager;
import android.os.SystemClock;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records each running uid's total traffic at attach, then after the delay keeps the uid whose
 * combined received plus sent bytes grew the most.
 */
public final class DataUsageMeasurement extends BaseMeasurement implements SimpleMeasurement {

    /**
     * Replaced on every attach; the timer task reads this field when it runs, not when it was
     * scheduled.
     */
    private AppTrafficMeasurement snapshot;
    private int delay;

    public DataUsageMeasurement() {
    }

    public DataUsageMeasurement(int delay) {
        this.delay = delay;
    }

    @Override
    public void attach(final MeasurementConfig config) {
        snapshot = new AppTrafficMeasurement();
        AppTrafficMeasurement start = snapshot;
        // elapsedRealtime counts time in sleep and ignores wall-clock changes, so the two
        // timestamps give a usable interval.
        start.previousTimestamp = SystemClock.elapsedRealtime();
        List<ActivityManager.RunningAppProcessInfo> processes = AppTrafficMeasurement.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                int uid = info.uid;
                start.previousTotalsByUid.put(uid, AppTrafficMeasurement.getUidTotals(uid));
            }
        }

        // After the delay, read the traffic again and keep the app whose traffic grew the most
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs once: cancelling here lets the Timer's thread end, since a live Timer keeps
                // its thread waiting for further tasks.
                timer.cancel();
                AppTrafficMeasurement result = snapshot;
                result.timestamp = SystemClock.elapsedRealtime();
                List<ActivityManager.RunningAppProcessInfo> running = AppTrafficMeasurement.getRunningAppProcesses();
                if (running != null) {
                    for (ActivityManager.RunningAppProcessInfo info : running) {
                        int processUid = info.uid;
                        result.totalsByUid.put(processUid, AppTrafficMeasurement.getUidTotals(processUid));
                    }
                    long maxBytes = -1L;
                    int topUid = -1;
                    for (int index = 0; index < result.totalsByUid.size(); index++) {
                        int uid = result.totalsByUid.keyAt(index);
                        Map<String, Long> endStats = result.totalsByUid.get(uid);
                        // Uids first seen after attach have no starting totals and are skipped, so
                        // a newly started app cannot win.
                        Map<String, Long> startStats = result.previousTotalsByUid.get(uid, null);
                        if (startStats != null) {
                            // Growth is (end rx + end tx) - (start rx + start tx); e.g. end 5000 +
                            // 1000, start 3000 + 500 gives 2500.
                            long bytes = BigInteger.valueOf(endStats.get(AppTrafficMeasurement.AppTrafficField.DT_APP_0_TOT_RX_BYTES.name())
                                    .longValue())
                                    .add(BigInteger.valueOf(endStats.get(AppTrafficMeasurement.AppTrafficField.DT_APP_0_TOT_TX_BYTES.name()).longValue()))
                                    .subtract(BigInteger.valueOf(startStats.get(AppTrafficMeasurement.AppTrafficField.DT_APP_0_TOT_RX_BYTES.name())
                                    .longValue())
                                    .add(BigInteger.valueOf(startStats.get(AppTrafficMeasurement.AppTrafficField.DT_APP_0_TOT_TX_BYTES.name()).longValue())))
                                    .longValue();
                            // On equal growth the uid met first keeps the spot.
                            if (bytes > maxBytes) {
                                topUid = uid;
                                maxBytes = bytes;
                            }
                        }
                    }
                    // Stays -1 when no uid had totals at both reads.
                    result.uid = topUid;
                    result.packageName = AppContext.context.getPackageManager().getNameForUid(result.uid);
                    result.totals = result.totalsByUid.get(result.uid);
                    result.previousTotals = result.previousTotalsByUid.get(result.uid, null);
                }
            }
        }, delay);
    }

    @Override
    public ValueSerializer getDataProvider() {
        // If called before the timer has run, the returned snapshot holds only the starting
        // totals.
        onMeasurementFinished();
        return snapshot;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.DATA_USAGE;
    }

    @Override
    public int count() {
        // Always 100 more than the delay used by the timer in attach.
        return delay + 100;
    }
}
