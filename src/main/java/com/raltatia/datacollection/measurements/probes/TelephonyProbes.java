package com.raltatia.datacollection.measurements.probes;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.device.ServiceStateMeasurement;

/** Probes on the telephony service of each SIM. */
public final class TelephonyProbes {

    private TelephonyProbes() {
    }

    /** The service state of each SIM: feeds ServiceStateMeasurement.updateServiceState. */
    public static final class ServiceStateProbe extends Probe {
        private static final ServiceStateProbe instance = new ServiceStateProbe();

        public static ServiceStateProbe getInstance() {
            return instance;
        }

        @Override
        int getEvents() {
            return PhoneStateListener.LISTEN_SERVICE_STATE;
        }

        @Override
        PhoneStateListener createListener(final TelephonyManager telephonyManager) {
            return new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    ServiceStateMeasurement.updateServiceState(serviceState, telephonyManager);
                }
            };
        }
    }
}
