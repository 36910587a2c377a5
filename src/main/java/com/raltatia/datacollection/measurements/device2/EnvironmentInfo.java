package com.raltatia.datacollection.measurements.device2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.device.LocationRecord;
import com.raltatia.datacollection.measurements.device.SimInfoMeasurement;
import com.raltatia.datacollection.permissions.PermissionManager;

import java.util.EnumSet;
import java.util.Set;

/**
 * The device's environment sent with the installation data: network names, the data SIM's network, the config
 * switches, permission states, roaming and the last location.
 */
public final class EnvironmentInfo {
    /** Fields whose value is kept in the preferences under the field's name rather than read now. */
    public final Set<EnvironmentField> cachedFields = EnumSet.noneOf(EnvironmentField.class);
    public String networkName;
    public String simNetworkName;

    public enum EnvironmentField {
        TOS_NETWORK_NAME, TOS_NETWORK_NAME_SIM, TOS_SB_NETWORK_ID, IS_CORE_ENABLED, IS_SPEED_CELL_ENABLED,
        IS_SPEED_WIFI_ENABLED, PM_READ_PHONE_STATE, PM_ACCESS_FINE_LOCATION, PM_ACCESS_COARSE_LOCATION,
        IS_NETWORK_ROAMING, TOS_LATITUDE, TOS_LONGITUDE
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void loadNetworkNames() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            networkName = telephonyManager.getNetworkOperatorName();
            simNetworkName = telephonyManager.getSimOperatorName();
        }
    }

    /** MCC and MNC of the default data subscription, or null when they can't be read. */
    @SuppressLint("MissingPermission")
    public String getSbNetworkId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || !PermissionManager.InstanceHolder.getInstance().isGranted(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        SubscriptionManager subscriptionManager =
                (SubscriptionManager) AppContext.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo info = subscriptionManager == null ? null
                : subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
        return info == null ? null : SimInfoMeasurement.getNetworkId(info);
    }

    public static String toStringValue(boolean value) {
        return String.valueOf(value);
    }

    public int getPermissionStatus(String permission) {
        return PermissionManager.InstanceHolder.getInstance().getPermissionStatus(permission);
    }

    public static boolean isNetworkRoaming() {
        TelephonyManager telephonyManager = getTelephonyManager();
        return telephonyManager != null && telephonyManager.isNetworkRoaming();
    }

    public Location getLocation() {
        return LocationRecord.getLocation();
    }
}
