package com.raltatia.datacollection.measurements.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.NetworkConfig;
import com.raltatia.datacollection.stubs.LocalSpeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private final List<String> states = new ArrayList<String>();

    @Before
    public void noConfiguredTargets() {
        AppContext.context = RuntimeEnvironment.getApplication();
        NetworkConfig.speedTestBaseUrl = null;
        new File(AppContext.context.getFilesDir(), "default_config.json").delete();
        ConfigRegistry.getInstance().commit();
    }

    private SpeedTest speedTest(final boolean stopWhenDownloading) {
        return new SpeedTest(ConfigRegistry.getInstance(), new ResultCallback() {
            @Override
            public void onResult(TransferStats stats, SpeedTest.State state) {
                states.add(state + (state.isFailed() ? " failed" : ""));
                if (stopWhenDownloading && state == SpeedTest.State.DL_RUNNING) {
                    SpeedTest.stop();
                }
            }
        });
    }

    @Test
    public void withoutServersEveryPhaseFailsAndGivesNoSpeed() {
        SpeedTest test = speedTest(false);
        assertTrue(test.run());
        assertEquals(Arrays.asList("PRE_TEST_RUNNING", "PRE_TEST_RUNNING failed", "PING_RUNNING failed",
                "DL_PREPARING", "DL_PREPARING failed", "DL_RUNNING failed",
                "UL_PREPARING", "UL_PREPARING failed", "UL_RUNNING failed", "JUST_COMPLETED"), states);
        assertEquals(-1, test.stats.getMinMedianLatency());
        assertEquals(0, test.stats.getTrimmedDownloadSpeed());
        assertEquals(-1, test.stats.getUploadSpeed());
    }

    @Test
    public void stopEndsTheTestInItsDownloadWithoutUploadOrCompletion() throws Exception {
        try (LocalSpeedServer server = new LocalSpeedServer(1L << 30)) {
            NetworkConfig.speedTestBaseUrl = server.getBaseUrl();
            assertFalse(speedTest(true).run());
            assertTrue(server.latencyRequests.get() > 0);
            assertEquals(0, server.uploadedBytes.get());
            assertEquals("DL_RUNNING", states.get(states.size() - 1));
        } finally {
            NetworkConfig.speedTestBaseUrl = null;
        }
    }
}
