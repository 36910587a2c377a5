package com.raltatia.datacollection.measurements.probes;

import android.Manifest;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsReasonInfo;

import com.raltatia.datacollection.measurements.device.CallEvent;
import com.raltatia.datacollection.measurements.device.SignalStrengthMeasurement;
import com.raltatia.datacollection.permissions.PermissionManager;

/** The probes that phone-state measurements require. */
public final class Requirements {

    private Requirements() {
    }

    /**
     * Signal strengths and calls of each SIM: feeds SignalStrengthMeasurement.submitSample and the direction,
     * disconnect code and message of CallEvent.
     */
    public static final class PhoneStateRequirement extends Probe {
        private static final PhoneStateRequirement instance = new PhoneStateRequirement();

        public static PhoneStateRequirement getInstance() {
            return instance;
        }

        @Override
        int getEvents() {
            PermissionManager permissions = PermissionManager.InstanceHolder.getInstance();
            int events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            if (permissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                events |= PhoneStateListener.LISTEN_CALL_STATE;
            }
            if (Build.VERSION.SDK_INT >= 30 && permissions.isGranted("android.permission.READ_PRECISE_PHONE_STATE")) {
                events |= PhoneStateListener.LISTEN_CALL_DISCONNECT_CAUSES | PhoneStateListener.LISTEN_IMS_CALL_DISCONNECT_CAUSES;
            }
            return events;
        }

        @Override
        PhoneStateListener createListener(final TelephonyManager telephonyManager) {
            return new PhoneStateListener() {
                private int lastCallState = TelephonyManager.CALL_STATE_IDLE;

                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    SignalStrengthMeasurement.submitSample(signalStrength, telephonyManager);
                }

                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        CallEvent.getInstance().direction = CallEvent.Direction.IN;
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && lastCallState == TelephonyManager.CALL_STATE_IDLE) {
                        CallEvent.getInstance().direction = CallEvent.Direction.OUT;
                    }
                    lastCallState = state;
                }

                @Override
                public void onCallDisconnectCauseChanged(int disconnectCause, int preciseDisconnectCause) {
                    CallEvent.getInstance().code = String.valueOf(disconnectCause);
                    CallEvent.getInstance().message = null;
                }

                @Override
                public void onImsCallDisconnectCauseChanged(ImsReasonInfo imsReasonInfo) {
                    CallEvent.getInstance().code = String.valueOf(imsReasonInfo.getCode());
                    CallEvent.getInstance().message = imsReasonInfo.getExtraMessage();
                }
            };
        }
    }
}
