package com.raltatia.datacollection.report;

import android.location.Location;
import android.os.Bundle;

import com.raltatia.datacollection.measurements.device.LocationRecord;
import com.raltatia.datacollection.measurements.device.LocationTracker;

/** Another bundle plus the tracker's last location (LATITUDE, LONGITUDE, LOC_ACCURACY), when there is one. */
public final class LocatedBundle implements BundleSource {
    private final BundleSource source;
    private final LocationTracker tracker;

    public LocatedBundle(BundleSource source, LocationTracker tracker) {
        this.source = source;
        this.tracker = tracker;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = source.toBundle();
        Location location = tracker.location;
        if (location != null) {
            bundle.putDouble(LocationRecord.LocationField.LATITUDE.name(), location.getLatitude());
            bundle.putDouble(LocationRecord.LocationField.LONGITUDE.name(), location.getLongitude());
            if (location.hasAccuracy()) {
                bundle.putFloat(LocationRecord.LocationField.LOC_ACCURACY.name(), location.getAccuracy());
            }
        }
        return bundle;
    }
}
