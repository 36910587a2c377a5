package meteor.test.and.grade.internet.connection.speed;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementDatabase;

import java.lang.reflect.Field;

import meteor.test.and.grade.internet.connection.speed.database.AppChoiceCache;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;

/** Test support: Robolectric keeps static singletons between tests, so each test drops the ones bound to the old app's files. */
public final class AppTestState {

    public static void reset() throws Exception {
        clear(Preferences.class, "instance");
        clear(SpeedDatabase.class, "instance", "database");
        clear(AppChoiceCache.class, "instance", "database");
        clear(AppPerformanceConfig.class, "appRequirements");
        clear(MeasurementDatabase.class, "instance");
        clear(MonsterBadgeController.class, "instance");
        clear(MonsterDialog.class, "instance");
    }

    /** Saves a speed result (kbit/s, kbit/s, ms) the way the app reads it back; returns its row id. */
    public static long saveResult(long download, long upload, long latency) {
        ContentValues row = new ContentValues();
        row.put("TIME", System.currentTimeMillis());
        row.put("SP_DL_SPEED_TRIMMED", download);
        row.put("SP_UL_MONITOR_TYPE", 1);
        row.put("SP_UL_SPEED_TRIMMED", upload);
        row.put("SP_HTTP_LAT_0_MEDIAN", latency);
        return SpeedDatabase.getInstance().getDatabase().insert("speed", null, row);
    }

    private static void clear(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
