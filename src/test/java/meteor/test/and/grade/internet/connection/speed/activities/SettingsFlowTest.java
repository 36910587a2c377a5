package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    private static final int[] SWITCHES = {R.id.swSwipeTabs, R.id.swSwipeDrawer, R.id.swMonster, R.id.swTips};

    private static boolean[] settings() {
        return new boolean[]{Preferences.isSwipeTabsEnabled(), Preferences.isSwipeDrawerEnabled(), Preferences.isMonsterEnabled(), Preferences.canShowMonsterTips()};
    }

    /** Taps a customviews.Switch the way a finger does (it toggles on release). */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static List<JobInfo> jobs() {
        return ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    @Test
    public void settingsAreStoredAndMainActivityAppliesTheSwipeSettingsOnReturn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3000, started.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        boolean[] before = settings();
        for (int id : SWITCHES) {
            tap(settings, id);
        }
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(!before[i], settings()[i]);
        }
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(!before[0], ((CustomViewPager) main.findViewById(R.id.viewPager)).swipeEnabled);
        for (int id : SWITCHES) {
            tap(settings, id);
        }
        assertArrayEquals(before, settings());
    }

    @Test
    public void dataCollectionFromTheSettingsSwitchesTheSdkJob() {
        Preferences.setDataCollectionEnabled(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tvDataCollection).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        SettingsDataCollectionActivity screen = Robolectric.buildActivity(SettingsDataCollectionActivity.class, intent).setup().get();
        tap(screen, R.id.swDataCollection);
        assertFalse(Preferences.isDataCollectionEnabled());
        assertTrue(jobs().isEmpty());
        tap(screen, R.id.swDataCollection);
        screen.findViewById(R.id.rbFrequencyHigh).performClick();
        assertTrue(Preferences.isDataCollectionEnabled());
        assertEquals(Preferences.DataFrequency.HIGH, Preferences.getDataFrequency());
        assertEquals(1, jobs().size());
        assertEquals(Preferences.DataFrequency.HIGH.routineId, jobs().get(0).getExtras().getInt("extras_collection_method_routine"));
    }

    @Test
    public void fromTheAgreementTheChoiceWaitsForAgree() {
        Preferences.getSharedPreferences().edit().putBoolean("pref_has_user_agreed_to_collect_data", false).commit();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView text = (TextView) agreement.findViewById(R.id.descriptionAgreement);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent intent = shadowOf(agreement).getNextStartedActivity();
        assertEquals("AGREEMENT", intent.getStringExtra("EXTRAS_ORIGIN"));
        SettingsDataCollectionActivity screen = Robolectric.buildActivity(SettingsDataCollectionActivity.class, intent).setup().get();
        screen.findViewById(R.id.rbFrequencyLow).performClick();
        assertTrue(Preferences.isDataCollectionEnabled());
        assertTrue(jobs().isEmpty());
        screen.finish();
        agreement.findViewById(R.id.buttonAgree).performClick();
        assertEquals(Preferences.DataFrequency.LOW.routineId, jobs().get(0).getExtras().getInt("extras_collection_method_routine"));
    }

    @Test
    public void switchSetBeforeItIsMeasuredStopsWaitingForItsSizeWhenTakenOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch hidden = new Switch(settings, null);
        hidden.setVisibility(View.GONE); // never measured
        ((ViewGroup) settings.findViewById(R.id.swMonster).getParent()).addView(hidden);
        hidden.setChecked(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Handler handler = ReflectionHelpers.getField(hidden, "handler");
        Runnable waiting = ReflectionHelpers.getField(hidden, "positionUpdater");
        assertTrue(handler.hasCallbacks(waiting));
        ((ViewGroup) hidden.getParent()).removeView(hidden);
        assertFalse(handler.hasCallbacks(waiting));
    }
}
