package meteor.test.and.grade.internet.connection.speed.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.View;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.NetworkConfig;
import com.raltatia.datacollection.measurements.device.PublicIpMeasurement;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.speedtest.SpeedTest;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;
import com.raltatia.datacollection.stubs.LocalSpeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestFlowTest {

    /** Start in the launched app: data-usage warning first, then ping, download, upload shown and saved; retry with the server down fails cleanly. */
    @Test
    public void startShowsAndSavesTheResultAndRetryWithTheServerDownFails() throws Exception {
        LocalSpeedServer server = new LocalSpeedServer(4L << 20);
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        AppContext.context = RuntimeEnvironment.getApplication();
        try (FileWriter config = new FileWriter(new File(AppContext.context.getFilesDir(), "default_config.json"))) {
            config.write("{\"content\": {\"latency_endpoints\": [{\"name\": \"down\", \"endpoint\": \"http://127.0.0.1:" + deadPort
                    + "/latency\"}, {\"name\": \"local\", \"endpoint\": \"latency\"}]}}");
        }
        ConfigRegistry.getInstance().commit();
        NetworkConfig.speedTestBaseUrl = server.getBaseUrl();
        String publicIpUrl = PublicIpMeasurement.publicIpUrl;
        PublicIpMeasurement.publicIpUrl = server.getBaseUrl() + "latency";
        try {
            // an install-time permission on a device; Robolectric's default network is mobile, so metered
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final SpeedTestFragment fragment = find(activity, SpeedTestFragment.class);
            SpeedTestFragment.lastTestTime = -1L;

            // >= 5 tests in the last hour on a metered network: the monster warns instead of testing
            SpeedDatabase.getInstance();
            for (int i = 0; i < 5; i++) {
                ContentValues row = new ContentValues();
                row.put(TimeRecord.TimeField.TIME.getName(), System.currentTimeMillis());
                SpeedDatabase.database.insert("speed", null, row);
            }
            fragment.startButton.performClick();
            assertEquals(activity.getString(R.string.data_usage_title), MonsterDialog.getInstance().titleView.getText().toString());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertNull(fragment.speedTestRunner);
            MonsterDialog.getInstance().primaryButton.performClick();

            fragment.startButton.performClick();
            runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return SpeedTestFragment.lastTestTime >= 0;
                }
            });
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            TestResult result = SpeedDatabase.getById(SpeedTestFragment.lastTestTime);
            assertTrue(server.latencyRequests.get() > 0 && server.downloadedBytes.get() > 0 && server.uploadedBytes.get() > 0);
            assertEquals(fragment.speedTest.getTrimmedDownloadSpeed(), result.downloadSpeed);
            assertEquals(fragment.speedTest.getMinMedianLatency(), result.medianLatency);
            assertTrue(result.downloadSpeed > 0 && result.uploadSpeed > 0 && result.medianLatency > 0);
            assertEquals(result.medianLatency, shown(fragment.pingCircle), 0.5f);
            assertEquals(result.downloadSpeed / 1000f, shown(fragment.downloadCircle), 0.5f);
            assertEquals(result.uploadSpeed / 1000f, shown(fragment.uploadCircle), 0.5f);
            assertEquals(1f, fragment.resultHeaderLayout.getAlpha(), 0f);
            assertEquals(1f, fragment.resultsRecyclerView.getAlpha(), 0f);
            assertEquals(View.VISIBLE, fragment.cardLayout.getVisibility());
            assertEquals(activity.getString(R.string.mobile_label), fragment.connectionNameText.getText().toString());
            assertEquals(result.rowId, find(activity, HistoryFragment.class).items.get(0).rowId);

            // The server goes down: retry runs again and every phase fails, with no speed made up
            server.close();
            final long firstId = SpeedTestFragment.lastTestTime;
            assertTrue(fragment.retryButton.isEnabled());
            fragment.retryButton.performClick();
            runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return SpeedTestFragment.lastTestTime != firstId;
                }
            });
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            TestResult failed = SpeedDatabase.getById(SpeedTestFragment.lastTestTime);
            assertTrue(SpeedTest.State.PING_RUNNING.isFailed() && SpeedTest.State.DL_RUNNING.isFailed() && SpeedTest.State.UL_RUNNING.isFailed());
            assertTrue(failed.downloadSpeed <= 0 && failed.uploadSpeed <= 0 && failed.medianLatency == -1);
            assertEquals(0f, shown(fragment.downloadCircle), 0f);
            assertEquals(0f, shown(fragment.uploadCircle), 0f);
            assertTrue(fragment.retryButton.isEnabled());
        } finally {
            server.close();
            NetworkConfig.speedTestBaseUrl = null;
            PublicIpMeasurement.publicIpUrl = publicIpUrl;
        }
    }

    /** Leaving the screen while the download runs stops the gauge updates that the download started. */
    @Test
    public void leavingMidTestStopsTheProgressUpdates() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SpeedTestFragment fragment = find(controller.get(), SpeedTestFragment.class);
        ReflectionHelpers.setField(SpeedTest.State.DL_PREPARING, "failed", false); // as SpeedTest.run starts a test
        SpeedTestFragment.showTestState(fragment, new TransferStats(), SpeedTest.State.DL_PREPARING);
        assertTrue(fragment.handler.hasCallbacks(fragment.progressUpdater));
        controller.pause().stop().destroy();
        assertFalse(fragment.handler.hasCallbacks(fragment.progressUpdater));
    }

    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The value a gauge draws in its middle. */
    private static float shown(View circle) {
        final StringBuilder text = new StringBuilder();
        circle.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(text.length() == 0 ? s : "");
            }
        });
        return Float.parseFloat(text.toString());
    }

    /** Runs the main looper while a helper thread moves SystemClock (the SDK times its phases with it), until done. */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        final AtomicBoolean stop = new AtomicBoolean();
        Thread clock = new Thread(new Runnable() {
            public void run() {
                while (!stop.get()) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        clock.start();
        try {
            for (long deadline = System.currentTimeMillis() + 180000; !done.call(); Thread.sleep(5)) {
                assertTrue("speed test timed out", System.currentTimeMillis() < deadline);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            stop.set(true);
            clock.join();
        }
    }
}
