package com.raltatia.datacollection.measurements.probes;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A telephony listener that a measurement needs running before it is attached (see ProbeProvider): one
 * PhoneStateListener per SIM's TelephonyManager, feeding the measurement's data. Probes are singletons, so a set
 * of probes gathered from several measurements starts each of them once.
 */
public abstract class Probe {
    private final Map<TelephonyManager, PhoneStateListener> listeners = new HashMap<>();
    private Handler handler;

    /** The PhoneStateListener.LISTEN_* events this probe listens to. */
    abstract int getEvents();

    /** A listener feeding the data of the given SIM's TelephonyManager. */
    abstract PhoneStateListener createListener(TelephonyManager telephonyManager);

    /** Starts listening on each TelephonyManager not listened to yet; the listeners run on the main looper. */
    public final synchronized void start(List<TelephonyManager> telephonyManagers) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        for (final TelephonyManager telephonyManager : telephonyManagers) {
            if (listeners.containsKey(telephonyManager)) {
                continue;
            }
            listeners.put(telephonyManager, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    register(telephonyManager);
                }
            });
        }
    }

    private synchronized void register(TelephonyManager telephonyManager) {
        if (!listeners.containsKey(telephonyManager)) {
            return; // stopped before the listener was made
        }
        PhoneStateListener listener = createListener(telephonyManager);
        try {
            telephonyManager.listen(listener, getEvents());
            listeners.put(telephonyManager, listener);
        } catch (SecurityException e) {
            listeners.remove(telephonyManager);
        }
    }

    /** Stops listening on every TelephonyManager. */
    public final synchronized void stop() {
        for (Map.Entry<TelephonyManager, PhoneStateListener> entry : listeners.entrySet()) {
            if (entry.getValue() != null) {
                entry.getKey().listen(entry.getValue(), PhoneStateListener.LISTEN_NONE);
            }
        }
        listeners.clear();
    }
}
