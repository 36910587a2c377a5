package com.raltatia.datacollection.schedules.monitors;

import android.content.SharedPreferences;
import android.location.Location;

import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.system.AppPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decides when the device has moved far enough, long enough after the last such event, to raise
 * SIGNIFICANT_LOCATION_AND_TIME_CHANGE. The last event's place and time are kept in the preferences.
 */
public final class SignificantLocationMonitor {
    static final float MIN_DISTANCE_M = 500f;
    static final long MIN_INTERVAL_MS = 15 * 60 * 1000L;

    /** On while location can be had (location permission granted). */
    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    private SignificantLocationMonitor() {
    }

    public static void refresh() {
        enabled.set(PermissionManager.InstanceHolder.getInstance().hasLocationPermission());
    }

    public static boolean isSignificantLocationChange(LocationSnapshot current) {
        SharedPreferences prefs = AppPreferences.getPrefs();
        if (!prefs.contains("significant_location_latitude")) {
            return true;
        }
        float[] distance = new float[1];
        Location.distanceBetween(Double.longBitsToDouble(prefs.getLong("significant_location_latitude", 0L)),
                Double.longBitsToDouble(prefs.getLong("significant_location_longitude", 0L)),
                current.latitude, current.longitude, distance);
        return distance[0] >= MIN_DISTANCE_M;
    }

    public static boolean isSignificantTimeChange(long now) {
        return Math.abs(now - AppPreferences.getPrefs().getLong("significant_location_time", 0L)) >= MIN_INTERVAL_MS;
    }

    public static void saveLocation(LocationSnapshot snapshot) {
        AppPreferences.getPrefs().edit()
                .putLong("significant_location_latitude", Double.doubleToLongBits(snapshot.latitude))
                .putLong("significant_location_longitude", Double.doubleToLongBits(snapshot.longitude))
                .apply();
    }

    public static void saveTime(long time) {
        AppPreferences.getPrefs().edit().putLong("significant_location_time", time).apply();
    }

    public static final class LocationSnapshot {
        final double latitude;
        final double longitude;

        public LocationSnapshot(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }
}
