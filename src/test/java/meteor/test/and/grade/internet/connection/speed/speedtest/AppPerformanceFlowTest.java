package meteor.test.and.grade.internet.connection.speed.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltatia.datacollection.measurements.MeasurementDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;

/** App cards after a test -> AppPerformanceActivity (ratings from app_performance_config.json); Grade -> form -> Send -> report row. */
@RunWith(RobolectricTestRunner.class)
public class AppPerformanceFlowTest {

    @Test
    public void cardsShowRatingsAndGradeSendsReport() throws Exception {
        AppTestState.reset();
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme);
        long id = AppTestState.saveResult(2000, 300, 50); // first use: Youtube, Facebook, WhatsApp

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpeedTestFragment speed = fragments(main, SpeedTestFragment.class).get(0);
        new TestResultCallback(speed).onResult(id, SpeedDatabase.getById(id)); // the stored result handed back after a test
        ShadowLooper.idleMainLooper();
        speed.resultsRecyclerView.getChildAt(0).findViewById(R.id.background).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AppPerformanceActivity.class.getName(), open.getComponent().getClassName());

        Preferences.setMeteoricExperienceOn(true); // joined the grading programme on an earlier visit
        AppPerformanceActivity performance = Robolectric.buildActivity(AppPerformanceActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        List<AppPerformanceFragment> cards = fragments(performance, AppPerformanceFragment.class);
        assertEquals("[Youtube Poor, Facebook Good, WhatsApp Awesome]", texts(cards, R.id.tvName, R.id.tvExpected_performance_value));

        assertEquals(View.VISIBLE, cards.get(0).experienceLayout.getVisibility());
        cards.get(0).gradeButton.performClick();
        Intent grade = shadowOf(performance).getNextStartedActivity();
        assertEquals(0, grade.getIntExtra("extra_item_nr", -1));
        // the form is recreated (as after a rotation) before the user fills it in
        GradeAppExperienceActivity form = Robolectric.buildActivity(GradeAppExperienceActivity.class, grade).setup().recreate().get();
        View page = fragments(form, ExperienceFragment.class).get(0).getView();
        ((Spinner) page.findViewById(R.id.spinnerActivities)).setSelection(1); // "SD video"
        ((Spinner) page.findViewById(R.id.spinnerTimeAgo)).setSelection(2);    // "5 minutes ago"
        ((ToggleButton) page.findViewById(R.id.tbVeryGood)).setChecked(true);
        ((TextView) page.findViewById(R.id.etCustomComment)).setText(" stalls ");
        ShadowLooper.idleMainLooper();
        View send = page.findViewById(R.id.btSend);
        assertTrue(send.isEnabled());
        send.performClick();

        try (Cursor row = MeasurementDatabase.getInstance().getDatabase().rawQuery("select * from core_x_report", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("com.google.android.youtube VIDEO_SD 300 VERY_GOOD stalls",
                    row.getString(row.getColumnIndex("RP_APPQOE_PACKAGE")) + " " + row.getString(row.getColumnIndex("RP_APPQOE_ACTIVITY"))
                    + " " + row.getInt(row.getColumnIndex("RP_APPQOE_LAST_USED")) + " " + row.getString(row.getColumnIndex("RP_APPQOE_EXPERIENCE"))
                    + " " + row.getString(row.getColumnIndex("RP_APPQOE_COMMENT")));
            assertTrue(row.getLong(row.getColumnIndex("TIME")) > 0);
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutThanks).getVisibility());
    }

    private static <T extends Fragment> List<T> fragments(FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found.add(type.cast(f));
            }
        }
        return found;
    }

    private static String texts(List<? extends Fragment> cards, int nameId, int ratingId) {
        List<String> out = new ArrayList<>();
        for (Fragment card : cards) {
            out.add(((TextView) card.getView().findViewById(nameId)).getText() + " " + ((TextView) card.getView().findViewById(ratingId)).getText());
        }
        return out.toString();
    }
}
