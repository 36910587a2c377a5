package com.raltatia.datacollection.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.device.LocationTracker;
import com.raltatia.datacollection.measurements.interfaces.RecordSource;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.system.SimTelephonyProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCollectionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
    }

    @After
    public void restoreShippedRoutines() {
        new File(app.getFilesDir(), "default_config.json").delete();
        ConfigRegistry.getInstance().commit();
    }

    private List<JobInfo> pendingJobs() {
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    @Test
    public void collectionSwitchSchedulesTheFrequencysRoutineAndOffCancelsIt() {
        DimensionUtils.setCollectionEnabled(app, false);
        assertTrue(pendingJobs().isEmpty());
        DimensionUtils.setCollectionEnabled(app, true);
        DimensionUtils.setCollectionFrequency(app, Preferences.DataFrequency.HIGH);
        assertEquals(1, pendingJobs().size());
        JobInfo job = pendingJobs().get(0);
        assertEquals(2, job.getExtras().getInt("extras_collection_method_routine"));
        assertTrue(job.isPeriodic());
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());
        DimensionUtils.setCollectionFrequency(app, Preferences.DataFrequency.LOW);
        assertEquals(4 * 3600 * 1000L, pendingJobs().get(0).getIntervalMillis());
        DimensionUtils.setCollectionEnabled(app, false);
        assertTrue(pendingJobs().isEmpty());
    }

    /** Asked before the phone-state permission, then after it, where Android keeps the subscriber ids from the app. */
    @Test
    public void bothSimsManagersAreFoundOnceThePhoneStatePermissionIsGranted() {
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        for (int id = 1; id <= 2; id++) {
            shadowOf(phone).setTelephonyManagerForSubscriptionId(id, ReflectionHelpers.callConstructor(TelephonyManager.class,
                    ClassParameter.from(Context.class, app), ClassParameter.from(int.class, id)));
        }
        shadowOf(subscriptions).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo());
        shadowOf(phone).setReadPhoneStatePermission(false); // getSubscriberId throws, as from Android 10 on
        SimTelephonyProvider sims = new SimTelephonyProvider(PermissionManager.InstanceHolder.getInstance(), subscriptions);
        assertEquals(1, sims.getManagers().size());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(3, sims.getManagers().size()); // the default one and one for each SIM
    }

    private static long count(SQLiteDatabase db, String table) {
        return db.compileStatement("select count(*) from " + table).simpleQueryForLong();
    }

    private static Cursor lastRow(SQLiteDatabase db, MeasurementType type) {
        Cursor row = db.rawQuery("select * from " + MeasurementDatabase.tableOf(type) + " order by _id desc limit 1", null);
        assertTrue(type + " has a row", row.moveToFirst());
        return row;
    }

    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void routineStoresItsTypesRowsForUploadRaisesEventsAndResetClearsThem() throws Exception {
        Files.write(new File(app.getFilesDir(), "default_config.json").toPath(), ("{\"content\": {\"routines\": ["
                + "{\"interval\": 3600000, \"types\": [\"BATTERY\", \"TIME\", \"WIFI_ON_OFF\", \"CURRENT_CELL_LOC\", \"CELL_SCAN\","
                + " \"SCREEN_ON_OFF\", \"PERMISSION_MEASUREMENT\", \"DATA_USAGE\", \"LOCATION\"]},"
                + "{\"events\": [\"BATTERY_LOW\", \"BATTERY_OKAY\"], \"types\": [\"TIME\"]}]}}").getBytes("UTF-8"));
        ConfigRegistry.getInstance().commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01").setCi(4242).build()).build();
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Collections.singletonList(cell));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        DimensionUtils.setCollectionFrequency(app, Preferences.DataFrequency.LOW); // collection on: events may run routines

        RoutineRunner.getInstance().run(app, 0);
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        Cursor row = lastRow(db, MeasurementType.BATTERY);
        assertEquals(10, row.getInt(row.getColumnIndex("BT_LEVEL_START")));
        assertEquals(10, row.getInt(row.getColumnIndex("BT_LEVEL_END")));
        assertTrue(row.getLong(row.getColumnIndex("TIME")) > 0);
        row = lastRow(db, MeasurementType.WIFI_ON_OFF); // WifiState and ConnectivityRecord share the type
        assertEquals(1, row.getInt(row.getColumnIndex("WIFI_ON_END")));
        assertTrue(row.getColumnIndex("NETWORK_CONNECTION_TYPE_START") >= 0);
        row = lastRow(db, MeasurementType.LOCATION);
        assertEquals(48.1, row.getDouble(row.getColumnIndex("LATITUDE_END")), 1e-9);
        Location moved = new Location(fix); // the recent fix came first; later fixes reach the tracker too
        moved.setLatitude(48.2);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(moved);
        for (long end = System.currentTimeMillis() + 5000; LocationTracker.getInstance().location.getLatitude() != 48.2
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(48.2, LocationTracker.getInstance().location.getLatitude(), 1e-9);
        row = lastRow(db, MeasurementType.CELL_SCAN);
        assertEquals(4242, row.getInt(row.getColumnIndex("CN_LTE_CI")));
        assertEquals("26201", row.getString(row.getColumnIndex("CN_NETWORK_ID"))); // the MNC keeps its leading zero
        row = lastRow(db, MeasurementType.PERMISSION_MEASUREMENT);
        assertEquals(0, row.getInt(row.getColumnIndex("PM_ACCESS_FINE_LOCATION_START"))); // granted
        assertEquals(-1, row.getInt(row.getColumnIndex("PM_ACCESS_COARSE_LOCATION_END")));
        for (MeasurementType type : new MeasurementType[] {MeasurementType.TIME, MeasurementType.CURRENT_CELL_LOC,
                MeasurementType.SCREEN_ON_OFF, MeasurementType.DATA_USAGE}) {
            lastRow(db, type);
        }
        assertEquals(0, count(db, "light"));
        assertEquals(1, pendingJobs().size()); // BATTERY_LOW seen first: no change, no event

        battery(80, BatteryManager.BATTERY_STATUS_CHARGING); // BATTERY_LOW -> BATTERY_OKAY runs routine 1 once
        RoutineRunner.getInstance().run(app, 0);
        assertEquals(2, pendingJobs().size());
        for (JobInfo job : pendingJobs()) {
            assertEquals(job.getExtras().getInt("extras_collection_method_routine") == 0, job.isPeriodic());
        }

        RecordSource source = (RecordSource) MeasurementType.BATTERY.createSource(); // as Uploader reads it
        Cursor batch = source.query();
        batch.moveToLast();
        int minId = batch.getInt(batch.getColumnIndex("_id"));
        batch.moveToFirst();
        assertEquals(80, batch.getInt(batch.getColumnIndex("BT_LEVEL_START")));
        source.onUploaded(minId, batch.getInt(batch.getColumnIndex("_id")));
        assertEquals(0, count(db, source.getTableName()));

        DimensionUtils.resetData(app);
        assertEquals(0, count(db, "time"));
        assertTrue(pendingJobs().isEmpty());
    }
}
