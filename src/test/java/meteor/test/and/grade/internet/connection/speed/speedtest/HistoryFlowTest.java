package meteor.test.and.grade.internet.connection.speed.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.raltatia.datacollection.measurements.SpeedRecord;
import com.raltatia.datacollection.measurements.device.ConnectivityRecord;
import com.raltatia.datacollection.measurements.device.LocationRecord;
import com.raltatia.datacollection.measurements.device.LocationTracker;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.adapters.HistoryAdapter;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;

/** History tab of MainActivity over results saved through SpeedDatabase.insert(SpeedRecord), as the speed test saves them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFlowTest {
    static final long DAY = 86400000L;
    private final TimeZone zone = TimeZone.getDefault();
    private long now;

    @Before
    public void setUp() throws Exception {
        // a zone where it is about noon, so "Today" is never split by midnight while the test runs
        now = System.currentTimeMillis();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - now % DAY / 3600000L)));
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme); // the device gives the app context the manifest's theme
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestState.reset();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A finished test's record, built from the SDK's own parts: time, place (0,0 = none), connection type, bytes moved. */
    static int save(long time, double latitude, double longitude, int connectionType, long bytes) {
        TimeRecord when = new TimeRecord();
        when.timestamp = time;
        ConnectivityRecord network = new ConnectivityRecord();
        network.setConnectionType(connectionType);
        Location place = new Location("gps");
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        LocationTracker.getInstance().onLocationChanged(place);
        TransferStats stats = new TransferStats();
        stats.recordDownloadSize(bytes);
        stats.recordDownloadTime(8000);
        stats.recordUploadSize(bytes / 2);
        stats.recordUploadTime(8000);
        SpeedDatabase.getInstance();
        return (int) SpeedDatabase.insert(new SpeedRecord(stats, Arrays.asList(when, network, new LocationRecord(), stats)));
    }

    static MainActivity start(int tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    static MapFragment2 map(MainActivity activity) {
        return (MapFragment2) activity.getSupportFragmentManager().getFragments().get(1);
    }

    /** The map's markers, by latitude (sorted). */
    static List<Double> markerLatitudes(MainActivity activity) {
        List<Double> latitudes = new ArrayList<>();
        for (Marker marker : map(activity).mapController.map.markers) {
            latitudes.add(marker.getPosition().latitude);
        }
        Collections.sort(latitudes);
        return latitudes;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int rows(MainActivity activity, float sliderX) {
        View slider = activity.findViewById(R.id.timeSlider);
        touch(slider, MotionEvent.ACTION_UP, sliderX * slider.getWidth(), 10, SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ((RecyclerView) activity.findViewById(R.id.recyclerViewHistory)).getAdapter().getItemCount();
    }

    @Test
    public void sliderShowsTheResultsOfThePeriodWithTheirDataUsed() {
        save(now - 60000, 52.5, 13.4, 1, 10000000);
        save(now - 3 * DAY, 48.1, 11.6, 0, 5000000);
        save(now - 20 * DAY, 40.4, 3.7, 1, 2000000);
        save(now - 60 * DAY, 45.4, 9.2, 1, 2000000);
        MainActivity activity = start(2);
        // the layout opens on "1 month"; each test moved its bytes down and half of them up
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerViewHistory)).getAdapter().getItemCount());
        assertEquals("3 Results | 25 MB of data used", text(activity, R.id.tvHistoryListHeader));
        assertEquals(1, rows(activity, 0.05f));
        assertEquals("1 Results | 15 MB of data used", text(activity, R.id.tvHistoryListHeader));
        assertEquals(2, rows(activity, 0.3f));
        assertEquals(4, rows(activity, 0.95f));
        assertEquals("4 Results | 28 MB of data used", text(activity, R.id.tvHistoryListHeader));
    }

    @Test
    public void timeAgoIsRefreshedEveryHalfMinute() {
        save(now - 60000, 52.5, 13.4, 1, 10000000);
        save(now - 120000, 48.1, 11.6, 0, 5000000);
        MainActivity activity = start(2);
        RecyclerView list = activity.findViewById(R.id.recyclerViewHistory);
        TextView timeAgo = list.getChildAt(0).findViewById(R.id.tvTimeAgo);
        assertFalse(timeAgo.getText().toString().contains("hour"));
        // an hour passes for the shown result (the clock the app reads can't be moved here)
        ((HistoryAdapter) list.getAdapter()).items.get(0).testResult.timestamp = now - 3600000L;
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("1 hour ago", timeAgo.getText().toString());

        // the row is recycled for the other result: the first one's updates no longer reach it
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        adapter.onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        String shown = timeAgo.getText().toString();
        adapter.items.get(0).testResult.timestamp = now - 2 * 3600000L;
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(shown, timeAgo.getText().toString());
    }

    @Test
    public void swipeDeletesTheResultFromDatabaseListMapAndStats() {
        save(now - 3 * DAY, 48.1, 11.6, 0, 5000000);
        int newest = save(now - 60000, 52.5, 13.4, 1, 10000000);
        MainActivity activity = start(2);
        assertEquals(Arrays.asList(48.1, 52.5), markerLatitudes(activity));
        RecyclerView list = activity.findViewById(R.id.recyclerViewHistory);
        float width = list.getWidth(), y = list.getChildAt(0).getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, width * 0.9f, y, time);
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, width * (0.9f - step * 0.08f), y, time + step * 16);
        }
        touch(list, MotionEvent.ACTION_UP, width * 0.1f, y, time + 200);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(SpeedDatabase.getById(newest));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1 Results | 7 MB of data used", text(activity, R.id.tvHistoryListHeader));
        assertEquals(Arrays.asList(48.1), markerLatitudes(activity));
        assertEquals("1", text(activity, R.id.tvTopStatsTestsValue));
    }

    @Test
    public void rowOpensTestDetailsAndHistoryAndMapReloadOnReturn() {
        save(now - 3 * DAY, 48.1, 11.6, 0, 5000000);
        int newest = save(now - 60000, 52.5, 13.4, 1, 10000000);
        MainActivity activity = start(2);
        RecyclerView list = activity.findViewById(R.id.recyclerViewHistory);
        list.getChildAt(0).findViewById(R.id.layoutHistoryRowHeader).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TestDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(newest, opened.intent.getIntExtra("SPEEDTEST_ID", -1));
        assertEquals(4000, opened.requestCode);
        // meanwhile the result is renamed (as the details screen does) and another one saved
        SpeedDatabase.setUserChosenName(newest, "Home");
        save(now - 30000, 40.4, 3.7, 1, 2000000);
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Home", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        assertEquals(Arrays.asList(40.4, 48.1, 52.5), markerLatitudes(activity));
        assertEquals("3", text(activity, R.id.tvTopStatsTestsValue));
    }
}
