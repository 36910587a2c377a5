// Stand-in for com.google.android.gms.maps.model.MapStyleOptions (Play services can't be had here).
package com.google.android.gms.maps.model;

import android.content.Context;

public final class MapStyleOptions {
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}
