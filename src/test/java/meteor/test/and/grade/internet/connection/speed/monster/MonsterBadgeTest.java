package meteor.test.and.grade.internet.connection.speed.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

@RunWith(RobolectricTestRunner.class)
public class MonsterBadgeTest {

    private MainActivity main;
    private MonsterBadgeController badge;

    @Before
    public void startMain() throws Exception {
        AppTestState.reset();
        MonsterDialog.getInstance(); // asked for before the badge is attached and ready
        Preferences.markFlag("pref_monster_dialog_welcome");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // intro animation done, badge attached
        badge = MonsterBadgeController.getInstance();
        assertTrue(badge.ready);
    }

    private void touch(int action, float x, float y) {
        badge.onTouch(badge.badgeLayout, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tapOnTheBadgeShowsTheTipOfTheScreenShown() {
        float x = badge.badgeLayout.getX() + 5, y = badge.badgeLayout.getY() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertTrue(MonsterDialog.getInstance().isShowing());
        assertEquals(main.getString(R.string.monster_dialog_title_speedtest), MonsterDialog.getInstance().titleView.getText().toString());
        MonsterDialog.getInstance().primaryButton.performClick(); // got it
        assertFalse(MonsterDialog.getInstance().isShowing());

        main.tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        x = badge.badgeLayout.getX() + 5;
        y = badge.badgeLayout.getY() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(main.getString(R.string.monster_dialog_historytab_title), MonsterDialog.getInstance().titleView.getText().toString());
    }

    @Test
    public void dragSnapsToTheNearestSlotAndADropOnTheBinTurnsTheMonsterOff() {
        float x = badge.badgeLayout.getX() + 5, y = badge.badgeLayout.getY() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, main.getWindow().getDecorView().getWidth() - 10, y + 200);
        touch(MotionEvent.ACTION_UP, main.getWindow().getDecorView().getWidth() - 10, y + 200);
        assertEquals(4, Preferences.getMonsterPosition()); // right edge, middle slot
        assertTrue(Preferences.isMonsterEnabled());

        x = badge.badgeLayout.getX() + 5;
        y = badge.badgeLayout.getY() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x - 150, y);
        float binX = badge.deleteIcon.getX() + badge.deleteIcon.getWidth() / 2f, binY = badge.deleteIcon.getY() + 5;
        touch(MotionEvent.ACTION_MOVE, binX, binY);
        touch(MotionEvent.ACTION_UP, binX, binY);
        assertFalse(Preferences.isMonsterEnabled());
        assertEquals("Turned monster off", Analytics.INSTANCE.tracker.sentHits.get(Analytics.INSTANCE.tracker.sentHits.size() - 1).get("&ea"));
    }
}
