/*
 * Looks up the device's public IP by fetching a plain-text echo service on a background thread.
 * attach creates a fresh PublicIpData and starts the request, and the thread writes the address
 * only if it parses as an IPv4 or IPv6 literal. getDataProvider returns the data object without
 * waiting, so it holds whatever the thread has written by then.
 */
package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.http.conn.util.InetAddressUtils;

public final class PublicIpMeasurement extends BaseMeasurement implements SimpleMeasurement {

    /** Where the public IP is asked for (a setting; a plain-text echo of the caller's address). */
    public static String publicIpUrl = "https://api.ipify.org?format=txt";
    private PublicIpData publicIpData;

    @Override
    public final void attach(MeasurementConfig instruction) {
        publicIpData = new PublicIpData();

        // The HTTP call blocks, so it runs on its own thread to keep attach from stalling the
        // caller.
        new Thread(new Runnable() {
            @Override
            public final void run() {


                Request request = new Request.Builder()
                        .url(publicIpUrl)
                        .method("GET", (RequestBody) null)
                        .build();

                ResponseBody response = null;

                try {

                    response =
                            AppContext.getHttpClient().newCall(request).execute().body();

                    // Text that is not a bare address literal, such as an error page, is stored as
                    // null instead.
                    String ip = response.string();
                    publicIpData.publicIp = !isValidIp(ip) ? null : ip;

                } catch (IOException e) {
                    // Ignore
                } finally {

                    // Closing the body in finally releases the connection whether reading
                    // succeeded or threw.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }).start();
    }


    /**
     * Null is rejected before the syntax checks; IPv4 is tried first, then IPv6.
     */
    public static boolean isValidIp(String ip) {
        return ip != null && (InetAddressUtils.isIPv4Address(ip) || InetAddressUtils.isIPv6Address(ip));
    }

    @Override
    public final ValueSerializer getDataProvider() {
        onMeasurementFinished();

        return publicIpData;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.PUBLIC_IP;
    }

    @Override
    public final int count() {
        return 500;
    }
}
