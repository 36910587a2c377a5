/*
 * Reports the active network's type and subtype, or whether it is connected, using the system
 * ConnectivityManager. It does so only when PermissionManager says ACCESS_NETWORK_STATE is
 * granted. Without the permission or without a manager, it behaves as if no network were active.
 */
package com.raltatia.datacollection.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.permissions.PermissionManager;

public final class ConnectivityChecker {
    private ConnectivityManager connectivityManager;

    public ConnectivityChecker(Context context) {
        this.connectivityManager = ((ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Returns (-1, -1) when there is no active network, the permission is missing or the manager
     * is null, so callers can compare states without null checks.
     */
    public final NetworkState getNetworkState() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null) {
            return new NetworkState(-1, -1);
        }
        return new NetworkState(networkInfo.getType(), networkInfo.getSubtype());
    }

    @SuppressLint({"MissingPermission"})
    private NetworkInfo getActiveNetworkInfo() {
        // The permission is checked first, so the manager is never queried without
        // ACCESS_NETWORK_STATE; this is the case the SuppressLint covers.
        if ((!hasNetworkPermission()) || (this.connectivityManager == null)) {
            return null;
        }
        return this.connectivityManager.getActiveNetworkInfo();
    }

    public final boolean isConnected() {
        // Returns false when the permission is missing or no network is active; otherwise it
        // returns the active network's connected flag.
        if (!hasNetworkPermission())
            return false;
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected());
    }

    private static boolean hasNetworkPermission() {
        PermissionManager manager = PermissionManager.InstanceHolder.getInstance();
        return manager.getPermissionStatus(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
