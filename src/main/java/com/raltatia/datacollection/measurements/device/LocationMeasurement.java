package com.raltatia.datacollection.measurements.device;

import android.location.Location;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.schedules.monitors.ScheduleMonitors;
import com.raltatia.datacollection.schedules.monitors.SignificantLocationMonitor;
import com.raltatia.datacollection.system.Logger;

/**
 * Keeps the shared location tracker running while attached and reviews the significant-location
 * schedule when the data is collected.
 */
public final class LocationMeasurement extends BaseMeasurement implements LocationTracker.LocationUpdateListener, SimpleMeasurement {

    private LocationRecord listenerStore = new LocationRecord();

    @Override
    public void attach(final MeasurementConfig settings) {
        Integer.valueOf(hashCode());
        LocationTracker tracker = LocationTracker.getInstance();
        new StringBuilder("addListener() called with: listener = [").append(this).append("]");
        // Registers at most once; the tracker's list is shared by all measurements.
        if (!tracker.listeners.contains(this)) {
            tracker.listeners.add(this);
            // Cancels a stop posted after the previous last listener left, so updates continue for
            // this one.
            tracker.stopScheduled.set(false);
            if (tracker.handlerThread != null && tracker.handlerThread.getLooper() != null) {
                tracker.handler.removeCallbacks(tracker.stopRunnable);
            }
            tracker.connect();
        }
    }

    @Override
    public void onLocationUpdate(Location newLocation, LocationSettings locationSettings) {
        new StringBuilder("onLocationChanged() called with: ").append("newLocation = [").append(newLocation).append("], locationSettings = [").append(locationSettings).append("]");
        // Every new fix re-evaluates the schedule monitors; the location itself is not stored
        // here.
        ScheduleMonitors.update();
        ScheduleMonitors.check();
    }

    @Override
    public ValueSerializer getDataProvider() {
        LocationTracker tracker = LocationTracker.getInstance();
        new StringBuilder("removeListener() called with: listener = [").append(this).append("]");
        tracker.listeners.remove(this);
        // Only the last listener to leave posts a stop; getAndSet keeps a second removal from
        // posting it again.
        if (tracker.listeners.isEmpty()) {
            boolean alreadyScheduled = tracker.stopScheduled.getAndSet(true);
            if (tracker.handlerThread != null && tracker.handlerThread.getLooper() != null && !alreadyScheduled) {
                // Stop location updates shortly after the last listener is gone
                tracker.handler.postDelayed(tracker.stopRunnable, 5000L);
            }
        }

        ScheduleMonitors.update();
        ScheduleMonitors.check();
        SignificantLocationMonitor.refresh();
        if (SignificantLocationMonitor.enabled.get()) {
            final Location location = LocationTracker.getInstance().location;
            if (location == null) {
                Logger.warn("SignificantLocationAndT", "onReceive: No Location known, will abort");
            } else {
                long now = System.currentTimeMillis();
                SignificantLocationMonitor.LocationSnapshot current = new SignificantLocationMonitor.LocationSnapshot(location);
                // Both a large enough move and enough elapsed time are needed before the routine
                // is scheduled.
                if (SignificantLocationMonitor.isSignificantLocationChange(current)
                        && SignificantLocationMonitor.isSignificantTimeChange(now)) {
                    // Saved before scheduling so the next comparison is made against this location
                    // and time.
                    SignificantLocationMonitor.saveLocation(current);
                    SignificantLocationMonitor.saveTime(now);
                    RoutineService.schedule(ScheduleType.SIGNIFICANT_LOCATION_AND_TIME_CHANGE);
                }
            }
        }

        onMeasurementFinished();
        LocationRecord.getLocation();
        return listenerStore;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.LOCATION;
    }

    @Override
    public int count() {
        return 1000;
    }
}
