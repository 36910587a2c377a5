package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest {

    @Before
    public void installMailApp() throws Exception {
        AppTestState.reset();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    private static ShadowActivity.IntentForResult send(MessageMonsterActivity form, String text) {
        ((EditText) form.findViewById(R.id.etFeedback)).setText(text);
        form.findViewById(R.id.btSendFeedback).performClick();
        return shadowOf(form).getNextStartedActivityForResult();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void feedbackIntentCarriesTheChosenSubjectAndTextAndThanksOnReturn() {
        MessageMonsterActivity form = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        assertNull(send(form, "")); // nothing written: no mail
        assertNotNull(((EditText) form.findViewById(R.id.etFeedback)).getError());

        ((RadioButton) form.findViewById(R.id.rbBug)).setChecked(true);
        ShadowActivity.IntentForResult sent = send(form, "The map is empty");
        assertEquals(100, sent.requestCode);
        assertEquals(Intent.ACTION_SENDTO, sent.intent.getAction());
        assertEquals("mailto", sent.intent.getData().getScheme());
        assertEquals("Meteor - bug", sent.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The map is empty", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"feedback@mail.example"}, sent.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));

        shadowOf(form).receiveResult(sent.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(form.getWindow().getDecorView(), form.getString(R.string.thanks_for_feedback)));
    }

    @Test
    public void ratingModeSendsTheStarsAndMoreAppsPreChecksIdea() {
        MessageMonsterActivity rating = Robolectric.buildActivity(MessageMonsterActivity.class,
                new Intent().putExtra("RATING_VALUE", 3)).setup().get();
        assertEquals(View.VISIBLE, rating.findViewById(R.id.layoutStars).getVisibility());
        rating.findViewById(R.id.ratingStar4).performClick();
        Intent sent = send(rating, "Good but slow").intent;
        assertEquals("Meteor - rating", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Rating value: 4\nGood but slow", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Preferences.isFlagSet("pref_monster_dialog_rated"));

        MessageMonsterActivity moreApps = Robolectric.buildActivity(MessageMonsterActivity.class,
                new Intent().putExtra("REQUEST_MORE_APPS", true)).setup().get();
        assertFalse(moreApps.findViewById(R.id.layoutStars).isShown());
        assertEquals("Meteor - idea for feature", send(moreApps, "Add Zoom").intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
