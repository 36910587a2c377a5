package meteor.test.and.grade.internet.connection.speed.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.model.AppSelection;
import meteor.test.and.grade.internet.connection.speed.results.AppRanking;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;

/** The user's chosen apps: first-use defaults and their order, and a saved choice replacing them. */
@RunWith(RobolectricTestRunner.class)
public class AppChoiceCacheTest {

    private static String chosen(Context context) {
        List<String> names = new ArrayList<>();
        for (AppRanking ranking : AppPerformanceConfig.getSortedPerformances(context)) {
            names.add(ranking.requirements.name);
        }
        return names.toString();
    }

    private static AppSelection app(Context context, String name) {
        for (AppRequirements app : AppPerformanceConfig.getAppRequirements(context)) {
            if (app.name.equals(name)) {
                return new AppSelection(app);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void firstUseTakesInstalledKnownAppsThenDefaultsAndSaveReplacesTheChoice() throws Exception {
        AppTestState.reset();
        Context context = RuntimeEnvironment.getApplication();
        for (String installed : new String[]{"com.whatsapp", "com.google.android.youtube"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = installed;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        assertEquals("[Youtube, WhatsApp, Facebook]", chosen(context)); // config order, filled up without repeating Youtube

        AppChoiceCache.save(new AppSelection[]{app(context, "Skype"), app(context, "Youtube")});
        assertEquals("[Skype, Youtube]", chosen(context));
        assertFalse(AppChoiceCache.contains("Facebook"));
    }
}
