// Stand-in for com.google.android.gms.maps.SupportMapFragment (Play services can't be had here): a plain support Fragment whose map is ready at once.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
