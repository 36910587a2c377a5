// Stand-in for com.google.android.gms.location.LocationServices (Play services can't be had here): the fused provider and the settings check hand on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final ConcurrentMap<LocationListener, android.location.LocationListener> registered = new ConcurrentHashMap<>();

        /** The newest last-known fix of the enabled providers. */
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        /** Replaces the listener's earlier request; updates come on the calling looper, else the client's. */
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
            final LocationManager manager = manager(client);
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                private int remaining = request.numUpdates;
                private long lastDelivered = Long.MIN_VALUE;

                @Override
                public void onLocationChanged(Location location) {
                    long now = SystemClock.elapsedRealtime();
                    boolean expired = now > request.expirationTime;
                    if (!expired && now < lastDelivered + request.fastestInterval) {
                        return;
                    }
                    if (!expired) {
                        lastDelivered = now;
                        listener.onLocationChanged(location);
                    }
                    if (expired || --remaining <= 0) {
                        manager.removeUpdates(this);
                        registered.remove(listener, this);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            registered.put(listener, forward);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : client.getLooper();
            manager.requestLocationUpdates(provider(manager, request.priority), request.interval, 0f, forward, looper);
            return done(new Status(0));
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = registered.remove(listener);
            if (forward != null) {
                manager(client).removeUpdates(forward);
            }
            return done(new Status(0));
        }
    };

    /** Succeeds (0) when every request's provider is on, else RESOLUTION_REQUIRED (6). */
    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = manager(client);
            boolean satisfied = true;
            for (LocationRequest r : request.requests) {
                satisfied &= r.priority == LocationRequest.PRIORITY_NO_POWER || manager.isProviderEnabled(
                        r.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
            }
            return done(new LocationSettingsResult(new Status(satisfied ? 0 : 6)));
        }
    };

    private LocationServices() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS for high accuracy (or when the network provider is off), passive for no power or when both are off, else the network. */
    private static String provider(LocationManager manager, int priority) {
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (priority == LocationRequest.PRIORITY_NO_POWER || !(gps || network)) {
            return LocationManager.PASSIVE_PROVIDER;
        }
        return gps && (priority == LocationRequest.PRIORITY_HIGH_ACCURACY || !network) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    private static <R extends Result> PendingResult<R> done(final R result) {
        return new PendingResult<R>() {
            @Override
            public void setResultCallback(ResultCallback<? super R> callback) {
                callback.onResult(result);
            }
        };
    }
}
