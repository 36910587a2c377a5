// Stand-in for com.google.android.gms.location.SettingsApi (Play services can't be had here): LocationServices.SettingsApi checks Android's location providers.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface SettingsApi {
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
