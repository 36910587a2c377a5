package com.raltatia.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.telephony.SubscriptionManager;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.HttpResponseFetcher;
import com.raltatia.datacollection.config.NetworkConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.ReportRunner;
import com.raltatia.datacollection.measurements.device.ProblemReport;
import com.raltatia.datacollection.stubs.LocalCollectionServer;
import com.raltatia.datacollection.system.AppPreferences;
import com.raltatia.datacollection.system.FileUtil;
import com.raltatia.datacollection.system.Util;
import com.raltatia.datacollection.upload.UploadDatabase;
import com.raltatia.datacollection.upload.UploadPolicy;
import com.raltatia.datacollection.upload.UploadTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's hourly ReportScheduler tick (started by Util.initSingletons) against the local collection server. */
@RunWith(RobolectricTestRunner.class)
public class ReportingFlowTest {
    private static final String UPLOAD_URL = UploadPolicy.baseUrl;
    private Application app;
    private LocalCollectionServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.context = app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        server = new LocalCollectionServer(ConfigRegistry.getInstance().getSigningKey()); // the key hidden in the logo
        UploadPolicy.baseUrl = server.getBaseUrl() + "android/v3/";
        HttpResponseFetcher.url = server.getBaseUrl() + "config";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Reporter.instance = null;
        ReportScheduler.instance = null;
        for (String name : new String[] {"lastCheckTime", "lastUploadTime"}) { // a new install: no upload checked or done yet
            ReflectionHelpers.setStaticField(UploadTimer.class, name, 0L);
        }
        ReflectionHelpers.setStaticField(UploadDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(UploadDatabase.class, "database", null);
        MeasurementDatabase.getInstance().clear();
        for (int i = 0; i < 3; i++) { // three QoE reports, stored as the app stores them
            ProblemReport report = new ProblemReport();
            report.newBuilder().setPackageName("app" + i).setComment("slow").apply();
            new ReportRunner(report).run(new MeasurementConfig("meteor-qoe", MeasurementType.CORE_X_REPORT, null, true));
        }
    }

    @After
    public void tearDown() {
        server.close();
        UploadPolicy.baseUrl = UPLOAD_URL;
        HttpResponseFetcher.url = null;
        new File(app.getFilesDir(), "default_config.json").delete();
        ConfigRegistry.getInstance().commit();
    }

    @Test
    public void changedConfigIsFetchedOnceWrittenAndReadBack() {
        server.config = "{\"content\":{\"metaId\":5,\"config_id\":7,\"cohort_id\":\"b\",\"wifi_scan_min_interval\":1234}}";
        Util.initSingletons(app);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS); // the next tick fetches nothing that day
        assertEquals(1, server.configRequests.get());
        NetworkConfig config = ConfigRegistry.getInstance().config;
        assertEquals(7, config.getReportConfigId());
        assertEquals(1234L, config.getWifiScanMinInterval());
        assertTrue(FileUtil.readFile(new File(app.getFilesDir(), "default_config.json")).contains("1234"));

        AppPreferences.setConfigDownloadTime(0L); // a day later: same ids, other values = unchanged, not written
        server.config = server.config.replace("1234", "99");
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        assertEquals(2, server.configRequests.get());
        assertEquals(1234L, ConfigRegistry.getInstance().config.getWifiScanMinInterval());
    }

    @Test
    public void dailyRoundSendsSignedReportAndRowsThatThenLeaveTheDatabase() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("262").setMnc("01").buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        Util.initSingletons(app);
        ShadowLooper.idleMainLooper();
        List<String> paths = new ArrayList<>();
        for (LocalCollectionServer.Upload upload : server.uploads) { // the server keeps only uploads with a valid HMAC
            paths.add(upload.path);
            assertEquals("MET", upload.clientId);
        }
        assertEquals(Arrays.asList("/android/v3/daily", "/android/v3/report"), paths);
        JSONObject installation = new JSONObject(server.uploads.get(0).json).getJSONObject("installation");
        assertTrue(installation.has("CLIENT_CODE"));
        assertEquals("26201", installation.getString("TOS_SB_NETWORK_ID")); // the data SIM's MNC keeps its leading zero
        JSONArray rows = new JSONObject(server.uploads.get(1).json).getJSONArray("reports");
        assertEquals(3, rows.length());
        assertEquals("slow", rows.getJSONObject(0).getString("RP_APPQOE_COMMENT"));
        assertEquals(0, storedReports());
        assertEquals(Arrays.asList("DAILY [200] 1", "STANDARD [200] 1"), uploadLog());
    }

    @Test
    public void failingServerKeepsTheRowsAndLogsTheFailure() {
        server.failing = true;
        new Reporter(app, null).sendAll();
        ShadowLooper.idleMainLooper();
        assertTrue(server.uploads.isEmpty());
        assertEquals(3, storedReports());
        assertEquals(Arrays.asList("DAILY [500] 0", "STANDARD [500] 0"), uploadLog());
    }

    private static long storedReports() {
        return DatabaseUtils.queryNumEntries(MeasurementDatabase.getInstance().getDatabase(), "core_x_report");
    }

    /** The attempts logged in UploadDatabase: schedule, response codes, success. */
    private static List<String> uploadLog() {
        List<String> log = new ArrayList<>();
        try (Cursor c = UploadDatabase.getInstance().getDatabase().rawQuery(
                "select SCHEDULE || ' ' || RESPONSE_CODES || ' ' || PARTIAL_SUCCESS from sending order by _id", null)) {
            while (c.moveToNext()) {
                log.add(c.getString(0));
            }
        }
        return log;
    }
}
