/*
 * Holds three location flags, each in an AtomicBoolean so a write from one thread is seen by
 * readers on another; all start false. The setters write the flags, and LocationRecord reads two
 * of them directly from the fields.
 */
package com.raltatia.datacollection.measurements.device;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Location settings
 */
final class LocationSettings {
    AtomicBoolean balancePowerEnabled = new AtomicBoolean(false);
    AtomicBoolean mockLocationEnabled = new AtomicBoolean(false);
    AtomicBoolean locationEnabled = new AtomicBoolean(false);

    final void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled.set(locationEnabled);
    }

    final void setMockLocationEnabled(boolean mockLocationEnabled) {
        this.mockLocationEnabled.set(mockLocationEnabled);
    }

    final void setBalancePowerEnabled(boolean balancePowerEnabled) {
        this.balancePowerEnabled.set(balancePowerEnabled);
    }

    @Override
    public final String toString() {
        // The labels keep an m prefix that the field names do not have, so log text and field
        // names differ.
        return "LocationSettings{" +
                "mBalancePowerEnabled=" + balancePowerEnabled +
                ", mMockLocationEnabled=" + mockLocationEnabled +
                ", mLocationEnabled=" + locationEnabled +
                '}';
    }
}
