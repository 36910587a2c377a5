package meteor.test.and.grade.internet.connection.speed.results;

import android.database.Cursor;

import com.raltatia.datacollection.system.e;
import com.raltatia.datacollection.measurements.device.af;
import com.raltatia.datacollection.measurements.device.at;
import com.raltatia.datacollection.measurements.device.bq;
import com.raltatia.datacollection.measurements.device.bt;
import com.raltatia.datacollection.measurements.device.j;
import com.raltatia.datacollection.measurements.device.m;
import com.raltatia.datacollection.measurements.speedtest.g;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;

public final class TestResult {
    
    public int rowId;
    public String userChosenName;
    public double longitude;
    public double latitude;
    long timestamp;
    public int connectionType;
    private String networkType;
    private int networkTypeInt;
    private String networkName;
    private String simNetworkName;
    public long downloadSpeed;
    public long uploadSpeed;
    public String publicIp;
    private String wifiSsid;
    public String wifiIpAddress;
    public long medianLatency;
    public String appPerformance;
    
    public TestResult() {};

    public TestResult(Cursor dbCursor) {
        rowId = dbCursor.getInt(0);
        userChosenName = getString2(dbCursor, SpeedDatabase.SpeedColumn.KEY_USER_CHOSEN_NAME);
        timestamp = getLong(dbCursor, bq.a_2.TIME);
        latitude = getDouble(dbCursor, af.a_2.LATITUDE);
        longitude = getDouble(dbCursor, af.a_2.LONGITUDE);
        connectionType = getInt(dbCursor, bt.a_2.NETWORK_CONNECTION_TYPE);
        networkType = getString2(dbCursor, j.a_2.NETWORK_TYPE);
        networkTypeInt = getInt(dbCursor, j.a_2.NETWORK_TYPE_INT);
        networkName = getString2(dbCursor, j.a_2.NETWORK_NAME);
        simNetworkName = getString2(dbCursor, j.a_2.NETWORK_NAME_SIM);
        
        downloadSpeed = getLong(dbCursor, g.c_2.SP_DL_SPEED_TRIMMED);
        if (getInt(dbCursor, g.c_2.SP_UL_MONITOR_TYPE) == 1) {
            uploadSpeed = getLong(dbCursor, g.c_2.SP_UL_SPEED_TRIMMED);
        } else {
            uploadSpeed = getLong(dbCursor, g.c_2.SP_UL_SPEED_TRIMMED_BUFF);
        }
        
        publicIp = getString2(dbCursor, at.a_2.PUBLIC_IP);
        wifiSsid = getString2(dbCursor, m.a_2.WF_SSID);
        int ip = getInt(dbCursor, m.a_2.WF_IP);
        wifiIpAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        
        List<g.c_2> medianLatencyMetrics = getLatencyMetrics("MEDIAN");
        List<Long> latencyResults = new ArrayList<>();
        for (g.c_2 key : medianLatencyMetrics) {
            latencyResults.add(getLong(dbCursor, key));
        }
        
        medianLatency = findMinimum(latencyResults);
        appPerformance = getString2(dbCursor, SpeedDatabase.SpeedColumn.KEY_APP_PERFORMANCE);
    }

    private static long findMinimum(List<Long> list) {
        long min = Long.MAX_VALUE;
        for (long n : list) {
            if (n < min) {
                min = n;
            }
        }
        return min;
    }

    private static List<g.c_2> getLatencyMetrics(String str) {
        List<g.c_2> result = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            result.add(g.c_2.valueOf("SP_HTTP_LAT_" + i +  "_" + str));
        }

        return result;
    }

    private static String getString2(Cursor cursor, e column) {
        return cursor.getString(cursor.getColumnIndex(column.a()));
    }

    private static int getInt(Cursor cursor, e column) {
        return cursor.getInt(cursor.getColumnIndex(column.a()));
    }

    private static double getDouble(Cursor cursor, e column) {
        return cursor.getDouble(cursor.getColumnIndex(column.a()));
    }

    private static long getLong(Cursor cursor, e column) {
        return cursor.getLong(cursor.getColumnIndex(column.a()));
    }

    public final String getDisplayName() {
        if (userChosenName != null && !userChosenName.isEmpty()) {
             return userChosenName;
        } else if (connectionType == 1) {
            // Wi-Fi connection: show the SSID
            if (wifiSsid != null) {
                return wifiSsid;
            } else {
                return "";
            }
        } else if (connectionType == 0) {
            // Mobile connection
            return Application.getAppContext().getString(R.string.mobile_label);
        } else if (networkName != null && !networkName.isEmpty()) {
             return networkName;
        } else {
             return wifiSsid;
        }
   }

    public final long getDownloadKilobytes() {
        return Math.round(downloadSpeed * 10L / 8.0f);
    }
}
