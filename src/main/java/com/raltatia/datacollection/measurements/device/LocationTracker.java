package com.raltatia.datacollection.measurements.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.location.LocationRequest;
import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.NetworkConfig;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.system.AppPreferences;
import com.raltatia.datacollection.system.Logger;

import java.io.Serializable;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single shared wrapper around the fused location client; updates and client callbacks run on its
 * own handler thread.
 */
public final class LocationTracker implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    private AtomicBoolean connecting = new AtomicBoolean(false);
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Created by connect and quit by stopRunnable; null while stopped.
     */
    HandlerThread handlerThread;
    Handler handler;

    public Location location;
    LocationSettings locationSettings;
    /**
     * A list of listeners that gets informed of location changes.
     */
    CopyOnWriteArrayList<LocationUpdateListener> listeners;
    AtomicBoolean stopScheduled = new AtomicBoolean(false);
    private AppPreferences settings;
    private NetworkConfig config;
    /**
     * Wall-clock time of the last preference write; limits writes to one per 10 s.
     */
    private long lastWriteTime = 0;
    long lastFixAgeMs = 0;
    private Random random;

    /**
     * Starts from the location saved by stopRunnable, so listeners have a value before the first
     * fix.
     */
    LocationTracker(AppPreferences settings, NetworkConfig config) {
        this.settings = settings;
        this.config = config;
        random = new Random();
        listeners = new CopyOnWriteArrayList<>();
        locationSettings = new LocationSettings();

        // Start from the last location saved in the preferences
        Location savedLocation = new Location("saved");
        SharedPreferences prefs = AppPreferences.getPrefs();
        savedLocation.setAccuracy(prefs.getFloat("location_accuracy", 0f));
        // Doubles are stored as their long bits because SharedPreferences has no double type;
        // stopRunnable writes them the same way.
        savedLocation.setAltitude(Double.longBitsToDouble(prefs.getLong("location_altitude", 0L)));
        savedLocation.setSpeed(prefs.getFloat("location_speed", 0f));
        savedLocation.setBearing(prefs.getFloat("location_bearing", 0f));
        savedLocation.setLongitude(Double.longBitsToDouble(prefs.getLong("location_longitude", 0L)));
        savedLocation.setLatitude(Double.longBitsToDouble(prefs.getLong("location_latitude", 0L)));
        savedLocation.setProvider(prefs.getString("location_provider", "saved"));
        savedLocation.setTime(prefs.getLong("location_time", 0L));

        Bundle savedExtras = new Bundle(2);
        // -1 when no satellite count was ever saved.
        savedExtras.putInt("satellites", prefs.getInt("location_sat", -1));
        savedExtras.putBoolean("isFromMockProvider", prefs.getBoolean("location_mocking_enabled", false));

        savedLocation.setExtras(savedExtras);

        location = savedLocation;
        Bundle extras = location.getExtras();
        if (extras != null) {
            boolean mockEnabled = extras.getBoolean("isFromMockProvider", false);
            locationSettings.setMockLocationEnabled(mockEnabled);
        }

        locationSettings.setLocationEnabled(isLocationEnabled(AppContext.context));
        connect();
    }

    public static LocationTracker getInstance() {
        return LocationTrackerHolder.INSTANCE;
    }

    static boolean isRecent(Location location) {
        // A fix counts as recent for 10 minutes: 600000 ms = 10 * 60 * 1000.
        return location != null && (location.getTime() + 600000) > System.currentTimeMillis();
    }

    private LocationRequest createLocationRequest(int priority) {
        LocationRequest request = new LocationRequest();

        long interval = config.getLocationInterval();
        request.setInterval(interval);

        long fastestInterval = config.getLocationFastestInterval();
        request.setFastestInterval(fastestInterval);

        long expiration = config.getLocationExpiration();
        // Expiration and update count are applied only when positive; zero or less leaves the
        // request unlimited.
        if (expiration > 0) {
            request.setExpirationDuration(expiration);
        }

        int numUpdates = config.getLocationNumUpdates();
        if (numUpdates > 0) {
            request.setNumUpdates(numUpdates);
        }

        return request.setPriority(priority);
    }

    private void notifyListeners() {
        // CopyOnWriteArrayList iterates a snapshot, so listeners may add or remove themselves
        // during notification.
        for (LocationUpdateListener listener : listeners) {
            listener.onLocationUpdate(this.location, this.locationSettings);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        new StringBuilder("onConnected() called with: ").append("bundle = [").append(bundle).append("]");
        //check location permission
        PermissionManager permissionManager = PermissionManager.InstanceHolder.getInstance();
        // Without fine location permission the client stays connected but no updates are
        // requested.
        if (permissionManager.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            com.google.android.gms.location.LocationSettingsRequest.Builder settingsBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
            settingsBuilder.addLocationRequest(createLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));
            com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(this.apiClient,
                    settingsBuilder.build())
                    .setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                        @Override
                        public void onResult(com.google.android.gms.location.LocationSettingsResult respone) {
                            new StringBuilder("onResult() called with: ").append("locationSettingsResult = [").append(respone).append("]");
                            // Status code 0 is success; any other result turns balanced power off
                            // for later requests.
                            if (respone.getStatus().getStatusCode() != 0) {
                                locationSettings.setBalancePowerEnabled(false);
                            } else {
                                locationSettings.setBalancePowerEnabled(true);
                            }
                        }
                    });
            new StringBuilder("checkBalancedPowerLocationEnabled() Ended  From thread: ").append(Thread.currentThread().getName()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");

            // Make sure we have the latest location as soon as we connect.
            Location current = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
            // The initial cached fix is passed on only if it is under 10 minutes old.
            if (isRecent(current)) {
                onLocationChanged(current);
            }
            // The settings check above answers asynchronously, so this request may still use the
            // previous balanced-power flag.
            requestLocationUpdate();
        }
    }

    private void requestLocationUpdate() {
        PermissionManager permissionManager = PermissionManager.InstanceHolder.getInstance();
        if (permissionManager.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Get the latest location update from the Location API
            if (!(this.apiClient != null && this.apiClient.isConnected())) {
                Logger.warn("LocationDataStore", "requestLocationUpdate: Google API  client not initialised/connected");
                return;
            }

            com.google.android.gms.location.FusedLocationProviderApi fusedApi = com.google.android.gms.location.LocationServices.FusedLocationApi;
            com.google.android.gms.common.api.GoogleApiClient connectedClient = this.apiClient;
            fusedApi.requestLocationUpdates(connectedClient,
                    locationSettings.balancePowerEnabled.get() && random.nextInt(100) < config.getBalancedPowerPercentage()
                            ? createLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                            : createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY),
                    this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        new StringBuilder("onConnectionSuspended() called with: ").append("i = [").append(i).append("]");
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        new StringBuilder("onConnectionFailed() called with: ").append("connectionResult = [").append(connectionResult).append("]");
        // Clears the flag only; no reconnect is attempted here.
        connecting.set(false);
    }

    @Override
    public void onLocationChanged(Location location) {
        new StringBuilder("onLocationChanged() called with: ").append("location = [").append(location).append("]").append(" From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");
        this.location = location;
        // On API 17+ the age uses elapsed realtime, which wall-clock changes do not affect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            long now = SystemClock.elapsedRealtimeNanos();
            long fixTime = location.getElapsedRealtimeNanos();
            lastFixAgeMs = TimeUnit.MILLISECONDS.convert(now - fixTime, TimeUnit.NANOSECONDS);
        } else {
            // Older devices compare wall-clock times; clamped at 0 so a fix stamped in the future
            // gives no negative age.
            lastFixAgeMs = Math.max(0L, System.currentTimeMillis() - location.getTime());
        }

        // isFromMockProvider exists only from API 18; older devices fall back to the global
        // mock-location setting.
        this.locationSettings.setMockLocationEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? location.isFromMockProvider()
                : isMockLocationEnabled(AppContext.context));
        locationSettings.setLocationEnabled(isLocationEnabled(AppContext.context));

        notifyListeners();
    }

    /**
     * Synchronized so concurrent callers cannot create two handler threads or two clients.
     */
    synchronized void connect() {
        if (AppContext.context == null) {
            connecting.set(false);
            return;
        }

        PermissionManager permissionManager = PermissionManager.InstanceHolder.getInstance();
        if (!permissionManager.hasLocationPermission()) {
            connecting.set(false);
            return;
        }

        // The handler thread is recreated here after stopRunnable has quit it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("LocationCallback");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        stopScheduled.set(false);
        // A reconnect cancels any pending stop, so it is not undone when the stop fires.
        handler.removeCallbacks(stopRunnable);

        // A new client is built only when none exists or the old one is neither connected nor
        // connecting.
        if (apiClient == null || !(apiClient.isConnected() || apiClient.isConnecting())) {
            connecting.set(true);
            com.google.android.gms.common.api.GoogleApiClient.Builder activityCallback = new com.google.android.gms.common.api.GoogleApiClient.Builder(AppContext.context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(com.google.android.gms.location.LocationServices.API);
            // Deliver the client callbacks on the location handler thread rather than the main thread.
            com.google.android.gms.common.api.GoogleApiClient.Builder callbackThread = activityCallback;
            callbackThread.setHandler(handler);
            apiClient = callbackThread.build();
            apiClient.connect();
        }
    }

    /**
     * Posted 5 s after the last listener leaves; listeners are checked again because one may have
     * joined in that time.
     */
    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScheduled.set(false);
            boolean notListening = listeners.isEmpty();
            if (notListening) {
                if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
                    com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationTracker.this);
                    apiClient.disconnect();
                    connecting.set(false);
                }
                if (handlerThread != null) {
                    // After quitting, the thread is dropped so the next connect starts a fresh
                    // one.
                    handlerThread.quit();
                    handlerThread = null;
                }

                if (location != null) {
                    long now = System.currentTimeMillis();
                    // Writes at most once every 10000 ms.
                    boolean shouldWritePref = now > lastWriteTime + 10000;
                    if (shouldWritePref) {
                        lastWriteTime = now;
                    }
                    if (shouldWritePref) {
                        Location lastLocation = location;
                        Boolean mockEnabled = locationSettings.mockLocationEnabled.get();
                        if (lastLocation == null) {
                            Logger.warn("PreferenceManager", "Attempt to write Invalid Location, Abort");
                            return;
                        }
                        SharedPreferences.Editor editor = AppPreferences.getPrefs().edit();
                        editor.putFloat("location_accuracy", lastLocation.getAccuracy());
                        editor.putLong("location_altitude", Double.doubleToLongBits(lastLocation.getAltitude()));
                        editor.putFloat("location_speed", lastLocation.getSpeed());
                        editor.putFloat("location_bearing", lastLocation.getBearing());
                        editor.putLong("location_longitude", Double.doubleToLongBits(lastLocation.getLongitude()));
                        editor.putLong("location_latitude", Double.doubleToLongBits(lastLocation.getLatitude()));
                        editor.putString("location_provider", lastLocation.getProvider());
                        editor.putLong("location_time", lastLocation.getTime());
                        editor.putInt("location_sat", lastLocation.getExtras() != null ? lastLocation.getExtras().getInt("satellites", -1) : -1);
                        editor.putBoolean("location_mocking_enabled", mockEnabled);
                        editor.apply();
                    }
                }
            }
        }
    };

    private static boolean isMockLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // A value of "0" means mock locations are off; if the read fails, including a missing
            // setting, the result is false.
            return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        } catch (Exception theException) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // From KitKat the location mode decides; before that, location counts as on when the
        // allowed-providers list is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(
                        context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException theException) {
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            try {
                return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
            } catch (Exception theException) {
                return false;
            }
        }
    }

    /**
     * Serializable because it extends Serializable; called on every new fix with the current
     * settings.
     */
    interface LocationUpdateListener extends Serializable {
        void onLocationUpdate(Location location, LocationSettings locationSettings);
    }

    private static final class LocationTrackerHolder {
        /**
         * Created on first getInstance through class initialisation, which the JVM runs only once
         * even across threads.
         */
        private static final LocationTracker INSTANCE = new LocationTracker(AppPreferences.Holder.INSTANCE, ConfigRegistry.getInstance().config);
    }
}
