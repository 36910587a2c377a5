// Stand-in for com.google.android.gms.location.LocationListener (Play services can't be had here): receives fused location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
