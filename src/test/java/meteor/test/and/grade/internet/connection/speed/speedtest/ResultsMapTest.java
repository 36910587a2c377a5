package meteor.test.and.grade.internet.connection.speed.speedtest;

import static meteor.test.and.grade.internet.connection.speed.speedtest.HistoryFlowTest.DAY;
import static meteor.test.and.grade.internet.connection.speed.speedtest.HistoryFlowTest.map;
import static meteor.test.and.grade.internet.connection.speed.speedtest.HistoryFlowTest.markerLatitudes;
import static meteor.test.and.grade.internet.connection.speed.speedtest.HistoryFlowTest.save;
import static meteor.test.and.grade.internet.connection.speed.speedtest.HistoryFlowTest.start;
import static meteor.test.and.grade.internet.connection.speed.speedtest.HistoryFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

/** Map tab of MainActivity (through the maps stand-in) over results saved through SpeedDatabase. */
@RunWith(RobolectricTestRunner.class)
public class ResultsMapTest {
    private final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme);
        AppTestState.reset();
    }

    @Test
    public void markersStatsFiltersAndMyLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long now = System.currentTimeMillis();
        save(now - 3 * DAY, 48.1, 11.6, ConnectivityManager.TYPE_MOBILE, 5000000);
        save(now - 2 * DAY, 40.4, 3.7, ConnectivityManager.TYPE_WIFI, 2000000);
        save(now - DAY, 52.51, 13.41, ConnectivityManager.TYPE_ETHERNET, 3000000);
        save(now, 52.5, 13.4, ConnectivityManager.TYPE_WIFI, 10000000);
        MainActivity activity = start(1);
        // one marker per result; 3 places (two tests lie in one 1/50-degree cell); 1 of 4 on mobile, 2 of 4 on Wi-Fi (Ethernet is neither)
        assertEquals(Arrays.asList(40.4, 48.1, 52.5, 52.51), markerLatitudes(activity));
        assertEquals("4", text(activity, R.id.tvTopStatsTestsValue));
        assertEquals("3", text(activity, R.id.tvTopStatsPlacesValue));
        assertEquals("25%", text(activity, R.id.tvTopStatsPercenteCellValue));
        assertEquals("50%", text(activity, R.id.tvTopStatsPercenteWifiValue));
        activity.findViewById(R.id.tvBestResult).performClick();
        assertEquals(Arrays.asList(52.5), markerLatitudes(activity));
        activity.findViewById(R.id.tvWorstResult).performClick();
        assertEquals(Arrays.asList(40.4), markerLatitudes(activity));
        assertEquals(Preferences.MapFilter.WORST.value, Preferences.getSharedPreferences().getInt("pref_map_filter", -1));
        // the filter is kept for the next start; "All" brings every marker back
        activity = start(1);
        assertEquals(Arrays.asList(40.4), markerLatitudes(activity));
        activity.findViewById(R.id.tvAllResults).performClick();
        assertEquals(4, markerLatitudes(activity).size());
        // my-location button: to the device's last fix at zoom 12
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.4);
        here.setLongitude(8.5);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity.findViewById(R.id.fabLocation).performClick();
        CameraUpdate camera = map(activity).mapController.map.camera;
        assertEquals(47.4, camera.target.latitude, 0);
        assertEquals(12f, camera.zoom, 0);
    }

    @Test
    public void noPermissionCardOpensSettingsAndGpsOffCardShows() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View noPermission = activity.findViewById(R.id.layoutNoPermission);
        View gpsOff = activity.findViewById(R.id.layoutGpsSwitchedOn);
        assertEquals(View.VISIBLE, noPermission.getVisibility());
        activity.findViewById(R.id.btSettingsPermissionMapFragment).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
        // back with the permission granted but the GPS off
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.pause().resume();
        assertEquals(View.GONE, noPermission.getVisibility());
        assertEquals(View.VISIBLE, gpsOff.getVisibility());
        // the permission refused in the dialog brings the card back
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals(View.VISIBLE, noPermission.getVisibility());
    }
}
