package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private MainActivity main;

    @Before
    public void startMain() throws Exception {
        AppTestState.reset();
        for (String tip : new String[]{"welcome", "run_speedtest", "apps"}) {
            Preferences.markFlag("pref_monster_dialog_" + tip);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    private static void addResults(int count, long age) {
        for (int i = 0; i < count; i++) {
            ContentValues row = new ContentValues();
            row.put("TIME", System.currentTimeMillis() - age);
            SpeedDatabase.getInstance().getDatabase().insert("speed", null, row);
        }
    }

    private static void lastAsked(long age) {
        Preferences.getSharedPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis() - age).commit();
    }

    /** A test result arrives; true if the rate prompt came up. */
    private boolean prompted() {
        main.onSpeedtestResult(SpeedDatabase.getLatest());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return MonsterDialog.getInstance().isShowing();
    }

    private void rate(int stars) {
        main.monsterRateDialog.rootView.findViewById(new int[]{R.id.ratingStar1, R.id.ratingStar2, R.id.ratingStar3,
                R.id.ratingStar4, R.id.ratingStar5}[stars - 1]).performClick();
        assertTrue(main.rateDialog.primaryButton.isEnabled()); // a star enables "Rate"
        main.rateDialog.primaryButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void promptOnlyWhenItsConditionsHoldAndFiveStarsGoToThePlayStore() {
        addResults(4, 4 * DAY);
        assertFalse(prompted()); // 4 tests
        addResults(1, 0);
        lastAsked(2 * DAY);
        assertFalse(prompted()); // asked 2 days ago
        SpeedDatabase.getInstance().getDatabase().execSQL("update speed set TIME = " + (System.currentTimeMillis() - DAY));
        lastAsked(8 * DAY);
        assertFalse(prompted()); // first test 1 day ago
        SpeedDatabase.getInstance().getDatabase().execSQL("update speed set TIME = " + (System.currentTimeMillis() - 4 * DAY));
        Preferences.setMonsterEnabled(false);
        assertFalse(prompted()); // monster off
        Preferences.setMonsterEnabled(true);
        Preferences.setMonsterDialogRated();
        assertFalse(prompted()); // already rated
        Preferences.getSharedPreferences().edit().putBoolean("pref_monster_dialog_rated", false).commit();
        assertTrue(prompted());
        assertEquals(main.getString(R.string.monster_rate_title), MonsterDialog.getInstance().titleView.getText().toString());
        assertFalse(main.rateDialog.primaryButton.isEnabled());
        long asked = Preferences.getSharedPreferences().getLong("pref_monster_dialog_rate_asked_time", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - asked) < 60000);

        rate(5);
        assertEquals(main.getString(R.string.thanks), MonsterDialog.getInstance().messageView.getText().toString());
        assertEquals(1f, MonsterDialog.getInstance().messageView.getAlpha(), 0f);
        assertEquals(main.getString(R.string.yes), MonsterDialog.getInstance().primaryButton.getText().toString());
        MonsterDialog.getInstance().primaryButton.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), store.getData());
        assertTrue(Preferences.isFlagSet("pref_monster_dialog_rated"));
        assertFalse(MonsterDialog.getInstance().isShowing());
    }

    @Test
    public void threeStarsOpenTheFeedbackFormInRatingMode() {
        addResults(5, 4 * DAY);
        assertTrue(prompted());
        rate(3);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(3, form.getIntExtra("RATING_VALUE", 0));
        assertFalse(MonsterDialog.getInstance().isShowing());
    }
}
