package com.raltatia.datacollection.measurements.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.os.Looper;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.interfaces.RecordSource;
import com.raltatia.datacollection.routines.RoutineRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class VideoTestFlowTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        server.setDispatcher(new Dispatcher() { // the page names the HD video; the video answers the HEAD check
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/page/clip1")
                        ? new MockResponse().setBody("<a href=\"" + server.url("/video.mp4") + "\" q=\"hd_src_no_ratelimit\">")
                        : new MockResponse().setResponseCode(request.getPath().equals("/video.mp4") ? 200 : 404);
            }
        });
        server.start();
        MeasurementDatabase.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void configure(String videoTest) throws Exception {
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "default_config.json"))) {
            out.write("{\"content\":{\"routines\":[{\"types\":[]}],\"video_url_format\":\"" + server.url("/page/") + "%s\","
                    + "\"video_test\":" + videoTest + "}}");
        }
        ConfigRegistry.getInstance().commit();
    }

    /** Runs routine 0 on a worker thread while the main looper plays the media events in clock order; the newest stored row. */
    private ContentValues runRoutine() throws Exception {
        FutureTask<Object> task = new FutureTask<>(() -> RoutineRunner.getInstance().run(app, 0), null);
        new Thread(task).start();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; !task.isDone() && System.currentTimeMillis() < end; ) {
            if (main.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                main.runToNextTask();
            }
        }
        task.get();
        try (Cursor stored = ((RecordSource) ColumnMarkers.MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST.createSource()).query()) {
            ContentValues row = new ContentValues();
            if (!stored.moveToFirst()) {
                return null;
            }
            DatabaseUtils.cursorRowToContentValues(stored, row);
            return row;
        }
    }

    @Test
    public void routineVideoTestPlaysTheLocalVideoAndStoresItsTimings() throws Exception {
        String video = server.url("/video.mp4").toString();
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 400); // 3 s video, prepared in 400 ms
        info.scheduleInfoAtOffset(200, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        info.scheduleBufferUnderrunAtOffset(1000, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), info);
        configure("{\"probability\":100,\"routine\":\"routine_0\",\"resource\":\"clip1\",\"quality\":\"HD\"}");

        ContentValues row = runRoutine();
        assertEquals(video, row.getAsString("VT_RESOURCE_USED"));
        assertEquals(Long.valueOf(400), row.getAsLong("VT_INITIALISATION_TIME"));
        assertEquals(Long.valueOf(200), row.getAsLong("VT_TIME_TO_FIRST_FRAME"));
        assertEquals(Long.valueOf(1), row.getAsLong("VT_BUFFERING_COUNTER"));
        assertEquals(Long.valueOf(500), row.getAsLong("VT_BUFFERING_TIME"));
        assertEquals(Long.valueOf(3000), row.getAsLong("VT_RESOURCE_DURATION"));
        assertTrue(row.getAsString("VT_EVENTS").contains("VIDEO_BUFFERING_END"));
    }

    @Test
    public void videoTestRunsOnlyWhenAskedAndAMissingVideoIsAFailedRow() throws Exception {
        configure("{\"probability\":100,\"routine\":\"routine_1\",\"resource\":\"clip1\",\"quality\":\"HD\"}");
        assertNull(runRoutine());
        configure("{\"probability\":0,\"routine\":\"routine_0\",\"resource\":\"clip1\",\"quality\":\"HD\"}");
        assertNull(runRoutine());
        configure("{\"probability\":100,\"routine\":\"routine_0\",\"resource\":\"clip1\",\"quality\":\"SD\"}"); // page has HD only
        ContentValues row = runRoutine();
        assertTrue(row.getAsString("VT_EVENTS").contains("EMPTY_URL"));
        assertEquals(Long.valueOf(-1), row.getAsLong("VT_INITIALISATION_TIME"));
    }
}
