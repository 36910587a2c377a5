package meteor.test.and.grade.internet.connection.speed.markers;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;

/**
 * The speed-test results on the map: one marker per result row (results without a location get none).
 */
public final class MarkerManager {

    public static final LatLng DEFAULT_LOCATION = new LatLng(0.0, 0.0);
    private static final float RESULT_ZOOM = 12.0F;

    public GoogleMap map;
    public final Map<Integer, Marker> markers = new HashMap<>();
    private final Context context;

    public MarkerManager(Context context) {
        this.context = context;
    }

    public final void setMap(GoogleMap map) {
        this.map = map;
    }

    public final void setMapStyle(MapStyleOptions style) {
        if (map != null) {
            map.setMapStyle(style);
        }
    }

    public final void clearMarkers() {
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
    }

    public final void addMarker(TestResult result) {
        if (map == null || !hasLocation(result)) {
            return;
        }
        removeMarker(result.rowId);
        String snippet = String.format(Locale.US, "%s %.1f Mbps, %s %.1f Mbps, %s %d ms",
                context.getString(R.string.download), result.downloadSpeed / 1000f,
                context.getString(R.string.upload), result.uploadSpeed / 1000f,
                context.getString(R.string.ping), result.medianLatency);
        markers.put(result.rowId, map.addMarker(new MarkerOptions().position(new LatLng(result.latitude, result.longitude))
                .title(result.getDisplayName()).snippet(snippet)));
    }

    public final void removeMarker(int rowId) {
        Marker marker = markers.remove(rowId);
        if (marker != null) {
            marker.remove();
        }
    }

    public final void moveCamera(TestResult result) {
        if (map != null && hasLocation(result)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(result.latitude, result.longitude), RESULT_ZOOM));
        }
    }

    private static boolean hasLocation(TestResult result) {
        return result != null && (result.latitude != 0.0 || result.longitude != 0.0);
    }
}
