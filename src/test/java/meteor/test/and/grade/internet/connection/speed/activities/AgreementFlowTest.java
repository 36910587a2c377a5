package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.firstlaunch.FirstLaunchPrefs;
import meteor.test.and.grade.internet.connection.speed.firstlaunch.FirstLaunchPresenter;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

@RunWith(RobolectricTestRunner.class)
public class AgreementFlowTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.reset();
    }

    private static int scheduledJobs() {
        return ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size();
    }

    @Test
    public void tapAgreeOpensMainActivityWithThreeTabsAndTheDrawer() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(Preferences.hasSeenAgreement());
        assertFalse(Preferences.isDataCollectionEnabled()); // shown, not agreed: collection off
        assertEquals(0, scheduledJobs());

        agreement.findViewById(R.id.buttonAgree).performClick();
        assertTrue(agreement.isFinishing());
        assertTrue(Preferences.hasAgreedToCollectData());
        assertTrue(Preferences.isDataCollectionEnabled());
        assertTrue(scheduledJobs() > 0);
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the intro animation locks tabs and drawer for up to 3.7 s
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Speedtest", tabs.getTabAt(0).getText().toString());
        assertEquals("Map", tabs.getTabAt(1).getText().toString());
        assertEquals("History", tabs.getTabAt(2).getText().toString());
        NavigationView drawer = main.findViewById(R.id.navigationView);
        assertNotNull(drawer.getMenu().findItem(R.id.nav_invite_friend));
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            if (main.toolbar.getChildAt(i) instanceof ImageButton) {
                main.toolbar.getChildAt(i).performClick(); // the hamburger opens the drawer
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawerLayout = main.findViewById(R.id.drawerLayout);
        drawerLayout.computeScroll(); // Robolectric doesn't draw: run the drawer's slide step that drawing would run
        ShadowLooper.idleMainLooper();
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void returningUserWhoAgreedGoesStraightToMainWithCollectionOn() {
        Preferences.getSharedPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true)
                .putBoolean("pref_has_user_agreed_to_collect_data", true).commit();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(agreement.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preferences.isDataCollectionEnabled());
        assertTrue(scheduledJobs() > 0);
    }

    @Test
    public void firstLaunchScreenIsDueOnTheFirstLaunchUntilItIsMarkedDone() {
        Preferences.getSharedPreferences().edit().putBoolean("pref_is_update_hack_done", true)
                .putBoolean("pref_has_user_agreed_to_collect_data", true).commit();
        assertTrue(FirstLaunchPresenter.shouldShowFirstLaunch());
        FirstLaunchPrefs.markNotFirstLaunch();
        assertFalse(FirstLaunchPresenter.shouldShowFirstLaunch());
    }
}
