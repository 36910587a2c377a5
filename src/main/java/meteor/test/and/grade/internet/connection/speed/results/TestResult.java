/*
 * Holds one speed-test record, built either empty or from the current row of a database cursor.
 * Columns are found by the names that TableColumn constants supply. The cursor constructor chooses
 * the upload column by monitor type, unpacks the Wi-Fi IP int into dotted text, keeps the smallest
 * positive of five median latencies, and sums the transfer sizes into dataUsed. getDisplayName
 * chooses a label in a fixed order of precedence, and getDownloadKilobytes rescales the download
 * speed.
 */
package meteor.test.and.grade.internet.connection.speed.results;

import android.database.Cursor;

import com.raltatia.datacollection.system.TableColumn;
import com.raltatia.datacollection.measurements.device.LocationRecord;
import com.raltatia.datacollection.measurements.device.PublicIpData;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.device.ConnectivityRecord;
import com.raltatia.datacollection.measurements.device.PhoneStateRecord;
import com.raltatia.datacollection.measurements.device.WifiConnectionRecord;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;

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
    public long timestamp;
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
    private long dataUsed;
    
    public TestResult() {};

    /**
     * The cursor must already sit on a row, and every named column must be in its projection;
     * column 0 is read as the row id.
     */
    public TestResult(Cursor dbCursor) {
        rowId = dbCursor.getInt(0);
        userChosenName = getString2(dbCursor, SpeedDatabase.SpeedColumn.KEY_USER_CHOSEN_NAME);
        timestamp = getLong(dbCursor, TimeRecord.TimeField.TIME);
        latitude = getDouble(dbCursor, LocationRecord.LocationField.LATITUDE);
        longitude = getDouble(dbCursor, LocationRecord.LocationField.LONGITUDE);
        connectionType = getInt(dbCursor, ConnectivityRecord.ConnectivityField.NETWORK_CONNECTION_TYPE);
        networkType = getString2(dbCursor, PhoneStateRecord.Column.NETWORK_TYPE);
        networkTypeInt = getInt(dbCursor, PhoneStateRecord.Column.NETWORK_TYPE_INT);
        networkName = getString2(dbCursor, PhoneStateRecord.Column.NETWORK_NAME);
        simNetworkName = getString2(dbCursor, PhoneStateRecord.Column.NETWORK_NAME_SIM);
        
        downloadSpeed = getLong(dbCursor, TransferStats.ResultKey.SP_DL_SPEED_TRIMMED);
        // Monitor type 1 selects the trimmed upload column; any other value, including 0 for a
        // missing value, selects the buffered one.
        if (getInt(dbCursor, TransferStats.ResultKey.SP_UL_MONITOR_TYPE) == 1) {
            uploadSpeed = getLong(dbCursor, TransferStats.ResultKey.SP_UL_SPEED_TRIMMED);
        } else {
            uploadSpeed = getLong(dbCursor, TransferStats.ResultKey.SP_UL_SPEED_TRIMMED_BUFF);
        }
        
        publicIp = getString2(dbCursor, PublicIpData.PublicIpField.PUBLIC_IP);
        wifiSsid = getString2(dbCursor, WifiConnectionRecord.WifiConnectionField.WF_SSID);
        int ip = getInt(dbCursor, WifiConnectionRecord.WifiConnectionField.WF_IP);
        wifiIpAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        
        // Yields the keys SP_HTTP_LAT_0_MEDIAN through SP_HTTP_LAT_4_MEDIAN, in that order.
        List<TransferStats.ResultKey> medianLatencyMetrics = getLatencyMetrics("MEDIAN");
        List<Long> latencyResults = new ArrayList<>();
        for (TransferStats.ResultKey key : medianLatencyMetrics) {
            latencyResults.add(getLong(dbCursor, key));
        }
        
        // Zero and negative readings are ignored, so [0, 45, 30, -1, 50] gives 30; if no reading
        // is positive the result is -1.
        medianLatency = findMinimum(latencyResults);
        appPerformance = getString2(dbCursor, SpeedDatabase.SpeedColumn.KEY_APP_PERFORMANCE);
        // Integer division truncates, so a combined size of 2,500,999 gives 2500.
        dataUsed = (getLong(dbCursor, TransferStats.ResultKey.SP_DL_SIZE) + getLong(dbCursor, TransferStats.ResultKey.SP_UL_SIZE)) / 1000;
    }

    /**
     * Long.MAX_VALUE serves as the "nothing found" sentinel and is mapped to -1.
     */
    private static long findMinimum(List<Long> list) {
        long min = Long.MAX_VALUE;
        for (long n : list) {
            if (n > 0 && n < min) {
                min = n;
            }
        }
        return min == Long.MAX_VALUE ? -1 : min;
    }

    /**
     * valueOf throws IllegalArgumentException if any generated name is not a ResultKey constant.
     */
    private static List<TransferStats.ResultKey> getLatencyMetrics(String str) {
        List<TransferStats.ResultKey> result = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            result.add(TransferStats.ResultKey.valueOf("SP_HTTP_LAT_" + i +  "_" + str));
        }

        return result;
    }

    private static String getString2(Cursor cursor, TableColumn column) {
        return cursor.getString(cursor.getColumnIndex(column.getName()));
    }

    private static int getInt(Cursor cursor, TableColumn column) {
        return cursor.getInt(cursor.getColumnIndex(column.getName()));
    }

    private static double getDouble(Cursor cursor, TableColumn column) {
        return cursor.getDouble(cursor.getColumnIndex(column.getName()));
    }

    private static long getLong(Cursor cursor, TableColumn column) {
        return cursor.getLong(cursor.getColumnIndex(column.getName()));
    }

    /**
     * Order of precedence: a non-empty user name; then for type 1 the SSID, or "" if it is null;
     * for type 0 the mobile label; otherwise a non-empty network name, and finally the SSID, which
     * may be null.
     */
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
        // Multiplies by 10 and divides by 8 in float, so 800 gives 1000; Math.round(float) returns
        // an int, so very large speeds saturate at Integer.MAX_VALUE.
        return Math.round(downloadSpeed * 10L / 8.0f);
    }

    public final long getDataUsed() {
        return dataUsed;
    }
}
