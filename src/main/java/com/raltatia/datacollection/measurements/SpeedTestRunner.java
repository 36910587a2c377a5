package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.device.ConnectivityMeasurement;
import com.raltatia.datacollection.measurements.device.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurements.device.LocationMeasurement;
import com.raltatia.datacollection.measurements.device.PhoneStateRecord;
import com.raltatia.datacollection.measurements.device.PublicIpMeasurement;
import com.raltatia.datacollection.measurements.device.TimeMeasurement;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.measurements.speedtest.CompletionListener;
import com.raltatia.datacollection.measurements.speedtest.SpeedTest;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;
import com.raltatia.datacollection.system.Logger;
import com.raltatia.datacollection.system.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a speed test (a MeasurementConfig of type SPEED) on its own thread: takes the device records of the test
 * (time, location, connectivity, public IP, Wi-Fi, phone state), runs latency, download and upload with live states
 * to {@code config.callback} (announced to the SDK as an intensive data transfer), then tells the CompletionListener
 * that {@link #getResult()} holds the SpeedRecord.
 * A stopped test ({@link SpeedTest#stop()}) has no result and no completion.
 */
public final class SpeedTestRunner {
    private static final String TAG = "SpeedTestRunner";

    private CompletionListener listener;
    private volatile SpeedRecord result;

    public void setCompletionListener(CompletionListener listener) {
        this.listener = listener;
    }

    public SpeedRecord getResult() {
        return result;
    }

    public void run(final MeasurementConfig config) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(config);
            }
        }, TAG).start();
    }

    private void execute(MeasurementConfig config) {
        long start = System.currentTimeMillis();
        SimpleMeasurement[] measurements = {new TimeMeasurement(), new LocationMeasurement(),
                new ConnectivityMeasurement(), new PublicIpMeasurement(), new CurrentWifiMeasurement()};
        long wait = 0;
        for (SimpleMeasurement measurement : measurements) {
            try {
                measurement.attach(config);
                wait = Math.max(wait, measurement.count());
            } catch (RuntimeException e) {
                Logger.warn(TAG, e);
            }
        }
        SpeedTest test = new SpeedTest(ConfigRegistry.getInstance(), config.callback);
        announce(IntensiveDataTransferReceiver.ACTION_ON);
        boolean completed = test.run();
        announce(IntensiveDataTransferReceiver.ACTION_OFF);
        if (!completed) {
            return;
        }
        Util.sleep(Math.max(0, start + wait - System.currentTimeMillis()));
        List<ValueSerializer> parts = new ArrayList<ValueSerializer>();
        for (SimpleMeasurement measurement : measurements) {
            try {
                parts.add(measurement.getDataProvider());
            } catch (RuntimeException e) {
                Logger.warn(TAG, e);
            }
        }
        try {
            parts.add(new PhoneStateRecord((TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE)));
        } catch (RuntimeException e) {
            Logger.warn(TAG, e);
        }
        parts.add(test.stats);
        result = new SpeedRecord(test.stats, parts);
        if (listener != null) {
            listener.onComplete();
        }
    }

    /** Tells the SDK's collection that a heavy transfer starts or ends (it holds back meanwhile). */
    private static void announce(String action) {
        AppContext.context.sendBroadcast(new Intent(AppContext.context, IntensiveDataTransferReceiver.class).setAction(action));
    }
}
