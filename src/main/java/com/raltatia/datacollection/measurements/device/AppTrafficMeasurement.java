/*
 * Records network traffic for one app: the cumulative bytes and packets that Android's
 * TrafficStats reports for a uid, plus the change between two samples. getUidTotals reads the four
 * counters into a map keyed by enum constant names, and the totals, previousTotals and timestamp
 * fields hold the current and earlier samples. fillValues and convert walk every AppTrafficField
 * and resolve each column through getValue. getValue returns null for any column that the running
 * API level excludes or that has no sample yet.
 */
package com.raltatia.datacollection.measurements.device;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppTrafficMeasurement implements ValueSerializer, ValueConverter {
    String packageName;
    int uid;
    SparseArray<Map<String, Long>> totalsByUid = new SparseArray<>();
    SparseArray<Map<String, Long>> previousTotalsByUid = new SparseArray<>();
    Long timestamp = null;
    Long previousTimestamp = null;
    Map<String, Long> totals = null;
    Map<String, Long> previousTotals = null;

    static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        // Asks for the activity service by its literal name. The list comes back empty, not null,
        // when the service is unavailable.
        ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService("activity");
        return activityManager != null ? activityManager.getRunningAppProcesses() : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }

    @Override
    public final ContentValues fillValues(ContentValues contentValues) {
        // Every enum column is written, including the ones whose value resolved to null.
        for (TableColumn tableColumn : AppTrafficField.values()) {
            SqlHelper.putValue(contentValues, tableColumn.getName(), getValue(tableColumn));
        }
        return contentValues;
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues convert(ContentValues contentValues, ColumnMarkers.AdParams adParams) {
        // Writes the same values as fillValues, but under each column name with adParams.suffix
        // appended.
        for (TableColumn tableColumn : AppTrafficField.values()) {
            SqlHelper.putValue(contentValues, tableColumn.getName() + adParams.suffix, getValue(tableColumn));
        }
        return contentValues;
    }

    private Object getValue(TableColumn tableColumn) {
        // The cast assumes callers pass only AppTrafficField constants.
        switch ((AppTrafficField) tableColumn) {
            case DT_APP_0_PACKAGE:
                // The package name is reported only up to API level 23.
                if (Build.VERSION.SDK_INT > 23) {
                    return null;
                }
                return this.packageName;
            case DT_APP_0_TOT_RX_BYTES:
                // Byte totals have no lower API bound but stop after level 21. Packet totals need
                // at least level 12, matching where getUidTotals starts storing packet counters.
                // On level 22, for example, both checks in getTotal fail and the column is null.
                return getTotal(AppTrafficField.DT_APP_0_TOT_RX_BYTES, (Integer) null, (Integer) 21);
            case DT_APP_0_TOT_RX_PACKETS:
                return getTotal(AppTrafficField.DT_APP_0_TOT_RX_PACKETS, (Integer) 12, (Integer) 21);
            case DT_APP_0_TOT_TX_BYTES:
                return getTotal(AppTrafficField.DT_APP_0_TOT_TX_BYTES, (Integer) null, (Integer) 21);
            case DT_APP_0_TOT_TX_PACKETS:
                return getTotal(AppTrafficField.DT_APP_0_TOT_TX_PACKETS, (Integer) 12, (Integer) 21);
            case DT_APP_0_DELTA_INTERVAL:
                // Needs both timestamps. For example, samples taken at 10000 and 4000 give an
                // interval of 6000, in whatever unit the timestamps were stored.
                if (Build.VERSION.SDK_INT > 23 || this.timestamp == null || this.previousTimestamp == null) {
                    return null;
                }
                return Long.valueOf(this.timestamp.longValue() - this.previousTimestamp.longValue());
            case DT_APP_0_DELTA_RX_BYTES:
                // Each delta column looks up its matching TOT_ constant, because the sample maps
                // only hold TOT_ keys.
                return getDelta(AppTrafficField.DT_APP_0_TOT_RX_BYTES, (Integer) null, (Integer) 21);
            case DT_APP_0_DELTA_RX_PACKETS:
                return getDelta(AppTrafficField.DT_APP_0_TOT_RX_PACKETS, (Integer) 12, (Integer) 21);
            case DT_APP_0_DELTA_TX_BYTES:
                return getDelta(AppTrafficField.DT_APP_0_TOT_TX_BYTES, (Integer) null, (Integer) 21);
            case DT_APP_0_DELTA_TX_PACKETS:
                return getDelta(AppTrafficField.DT_APP_0_TOT_TX_PACKETS, (Integer) 12, (Integer) 21);
            default:
                return null;
        }
    }

    /**
     * Keys are enum names rather than the constants themselves, so getTotal and getDelta look
     * values up with name(). Packet entries are only added from API level 12 on.
     */
    static Map<String, Long> getUidTotals(int uid) {
        HashMap<String, Long> hashMap = new HashMap<>();
        hashMap.put(AppTrafficField.DT_APP_0_TOT_RX_BYTES.name(), Long.valueOf(TrafficStats.getUidRxBytes(uid)));
        hashMap.put(AppTrafficField.DT_APP_0_TOT_TX_BYTES.name(), Long.valueOf(TrafficStats.getUidTxBytes(uid)));
        if (Build.VERSION.SDK_INT >= 12) {
            hashMap.put(AppTrafficField.DT_APP_0_TOT_RX_PACKETS.name(), Long.valueOf(TrafficStats.getUidRxPackets(uid)));
            hashMap.put(AppTrafficField.DT_APP_0_TOT_TX_PACKETS.name(), Long.valueOf(TrafficStats.getUidTxPackets(uid)));
        }
        return hashMap;
    }

    /**
     * Both bounds are inclusive, and a null bound is ignored. If either sample map is missing, the
     * delta is null. Otherwise it is the current total minus the previous one: a current rx total
     * of 5000 against a previous 3000 gives 2000.
     */
    private Long getDelta(AppTrafficField appTrafficField, Integer minSdk, Integer maxSdk) {
        if ((minSdk == null || Build.VERSION.SDK_INT >= minSdk.intValue()) && (maxSdk == null || Build.VERSION.SDK_INT <= maxSdk.intValue())) {
            return (this.previousTotals == null || this.totals == null) ? null : Long.valueOf(this.totals.get(appTrafficField.name()).longValue() - this.previousTotals.get(appTrafficField.name()).longValue());
        }
        return null;
    }

    private Long getTotal(AppTrafficField appTrafficField, Integer minSdk, Integer maxSdk) {
        if ((minSdk == null || Build.VERSION.SDK_INT >= minSdk.intValue()) && (maxSdk == null || Build.VERSION.SDK_INT <= maxSdk.intValue())) {
            // Returns the raw counter from the current sample only. previousTotals plays no part
            // here.
            return this.totals == null ? null : this.totals.get(appTrafficField.name());
        }
        return null;
    }

    /**
     * Column list for the traffic table. Declaration order is the order fillValues and convert
     * write columns.
     */
    public enum AppTrafficField implements TableColumn {
        DT_APP_0_PACKAGE(String.class),
        DT_APP_0_TOT_RX_BYTES(Long.class),
        DT_APP_0_TOT_RX_PACKETS(Long.class),
        DT_APP_0_TOT_TX_BYTES(Long.class),
        DT_APP_0_TOT_TX_PACKETS(Long.class),
        DT_APP_0_DELTA_INTERVAL(Long.class),
        DT_APP_0_DELTA_RX_BYTES(Long.class),
        DT_APP_0_DELTA_RX_PACKETS(Long.class),
        DT_APP_0_DELTA_TX_BYTES(Long.class),
        DT_APP_0_DELTA_TX_PACKETS(Long.class);
        
        final Class valueClass;
        final int minVersion;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return this.valueClass;
        }

        @Override
        public final int getSinceVersion() {
            return this.minVersion;
        }

        AppTrafficField(Class cls) {
            this.valueClass = cls;
            // Every traffic column reports the same value through getSinceVersion.
            this.minVersion = 3021000;
        }
    }
}
