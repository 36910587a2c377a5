package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.AppChoiceCache;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.model.AppSelection;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;

@RunWith(RobolectricTestRunner.class)
public class AppChooserFlowTest {

    /** Opens the chooser the way the speed test screen does ("Add more"). */
    private static AppChooserActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the main screen's welcome tip shows first
        main.findViewById(R.id.btAddMore).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AppChooserActivity.class, intent).setup().get();
    }

    private static View row(AppChooserActivity chooser, String name) {
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.recyclerViewApps);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pickedAppsAreSavedInTheOrderTheyWereDraggedToAndATestIsAskedFor() {
        Preferences.setMonsterTipsEnabled(true);
        List<AppRequirements> apps = AppPerformanceConfig.getAppRequirements(RuntimeEnvironment.getApplication());
        AppChoiceCache.save(new AppSelection[]{new AppSelection(apps.get(0)), new AppSelection(apps.get(1)), new AppSelection(apps.get(2))});
        AppChooserActivity chooser = open();
        // the tip is shown once; "Got it" marks it seen
        assertEquals(chooser.getString(R.string.monster_dialog_appchooser_title), MonsterDialog.getInstance().title);
        MonsterDialog.getInstance().primaryButton.performClick();
        assertTrue(Preferences.isFlagSet("pref_monster_dialog_app_chooser"));
        chooser.findViewById(R.id.btRequestMoreApps).performClick();
        assertTrue(shadowOf(chooser).getNextStartedActivity().hasExtra("REQUEST_MORE_APPS"));

        row(chooser, "Facebook").performClick();
        row(chooser, "Spotify").performClick();
        // long press on Spotify and drag it above WhatsApp
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.recyclerViewApps);
        View spotify = row(chooser, "Spotify");
        float x = spotify.getWidth() / 2f, y = spotify.getTop() + spotify.getHeight() / 2f;
        float stop = row(chooser, "WhatsApp").getTop() + 16;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        for (; y >= stop; y -= 16) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        chooser.findViewById(R.id.btTestAppPerformance).performClick();
        assertEquals(2, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        assertFalse(AppChoiceCache.contains("Facebook"));
        assertEquals(0, AppChoiceCache.getPosition("Youtube"));
        assertEquals(1, AppChoiceCache.getPosition("Spotify"));
        assertEquals(2, AppChoiceCache.getPosition("WhatsApp"));
    }

    @Test
    public void backSavesOnlyAChangedChoice() {
        AppChooserActivity unchanged = open();
        boolean netflix = AppChoiceCache.contains("Netflix");
        unchanged.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        row(chooser, "Netflix").performClick();
        chooser.onBackPressed();
        assertEquals(1, shadowOf(chooser).getResultCode());
        assertEquals(!netflix, AppChoiceCache.contains("Netflix"));
    }
}
