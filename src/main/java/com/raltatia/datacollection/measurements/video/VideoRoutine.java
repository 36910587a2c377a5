package com.raltatia.datacollection.measurements.video;

import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.NetworkConfig;
import com.raltatia.datacollection.config.NetworkSettings;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.VideoMeasurementConfig;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;
import com.raltatia.datacollection.system.ConnectivityChecker;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The routines' video test: when the configured video test (NetworkSettings) names the running routine and wins its
 * probability draw (percent), the page "video_url_format" (with the resource id) is fetched, the video URL of the
 * configured quality found in it is played with MediaPlayer, and the finished measurement (VT_* row) is handed back.
 */
public final class VideoRoutine {
    /** A test still running after this long is stopped as failed. */
    static final long MAX_TEST_MS = 3 * 60 * 1000L;

    private VideoRoutine() {
    }

    /** Runs the video test if the settings ask for it in this routine (blocks; not on the main thread), else null. */
    public static VideoMeasurement run(Context context, String routine) {
        NetworkConfig networkConfig = ConfigRegistry.getInstance().config;
        NetworkSettings settings = networkConfig.getVideoTestSettings();
        if (!routine.equals(settings.routine) || new Random().nextInt(100) >= settings.probability) {
            return null;
        }
        final MediaPlayerVideoTest player = new MediaPlayerVideoTest(new MediaPlayerVideoTest.PlayerHandle());
        ColumnMarkers.MeasurementType type = ColumnMarkers.MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST;
        VideoMeasurement measurement = new VideoMeasurement(player, new VideoConfig(type));
        VideoMeasurementConfig config = new VideoMeasurementConfig(routine, type, null, true);
        config.networkSettings = settings;
        measurement.attach(config);
        final CountDownLatch done = new CountDownLatch(1);
        measurement.listeners.add(done::countDown);

        context.sendBroadcast(new Intent(context, IntensiveDataTransferReceiver.class)
                .setAction(IntensiveDataTransferReceiver.ACTION_ON));
        new QualityUrlExtractor(new ConnectivityChecker(context), settings.quality).fetchAndDeliver(settings.resource,
                networkConfig.getVideoUrlFormat(), new VideoTestListener() {
                    @Override
                    public void onSuccess(VideoSource source) {
                        player.startPlayback(source);
                    }

                    @Override
                    public void onFailure() {
                        player.startPlayback(new EmptyRequest()); // reports NO_CONNECTION or EMPTY_URL
                    }
                });
        try {
            if (!done.await(MAX_TEST_MS, TimeUnit.MILLISECONDS)) {
                player.stopPlayback();
            }
        } catch (InterruptedException e) {
            player.stopPlayback();
            Thread.currentThread().interrupt();
        }
        new IntensiveTransferStop().stop();
        return measurement;
    }
}
