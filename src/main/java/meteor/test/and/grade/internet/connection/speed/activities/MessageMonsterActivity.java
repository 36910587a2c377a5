/*
 * Screen where the user writes a message that is handed to an email app, in one of two modes
 * chosen by the launching intent. With a RATING_VALUE extra it shows five star buttons preset to
 * that value and sends a rating mail; otherwise the topic radio buttons pick the subject. Every
 * send goes through sendFeedback, guarded by the sending flag, which onPostResume clears again.
 * Request code 100 links the mail launch to the thank-you message in onActivityResult.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;

public class MessageMonsterActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleView;
    private EditText feedbackInput;
    private ImageButton sendButton;
    private ProgressBar progressBar;
    private RadioGroup feedbackOptions;
    private LinearLayout starsLayout;
    /**
     * True from the moment a mail intent is launched until the screen resumes; getAndSet lets
     * repeated taps send only once.
     */
    private AtomicBoolean sending = new AtomicBoolean(false);
    /**
     * Set only in onCreate when the intent carries RATING_VALUE; it switches sendFeedback to the
     * rating subject and message prefix.
     */
    private boolean isRating = false;
    /**
     * Current star value: it starts from the intent extra and is changed by StarClickListener, so
     * sendFeedback reads the value at send time.
     */
    int rating = 0;
    /**
     * Allocated only in rating mode and null otherwise; it is read only by StarClickListener,
     * which is attached only in that mode.
     */
    ImageButton[] starButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);
        this.toolbar = (Toolbar) findViewById(R.id.toolbarMessageMonsterActivity);
        this.toolbar.setTitle(R.string.message_monster);
        setSupportActionBar(this.toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
        getSupportActionBar().show();
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MessageMonsterActivity.this.finish();
            }
        });
        this.titleView = (TextView) findViewById(R.id.titleMessageMonster);
        this.feedbackInput = (EditText) findViewById(R.id.etFeedback);
        this.sendButton = (ImageButton) findViewById(R.id.btSendFeedback);
        this.progressBar = (ProgressBar) findViewById(R.id.pbActivityIndicator);
        this.feedbackOptions = (RadioGroup) findViewById(R.id.rgFeedbackOptions);
        this.starsLayout = (LinearLayout) findViewById(R.id.layoutStars);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewMessageMonster);
        // Every edit scrolls the page to the bottom so the view stays scrolled down while the text
        // grows.
        this.feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
                scrollView.scrollTo(0, scrollView.getBottom());
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                scrollView.scrollTo(0, scrollView.getBottom());
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });
        this.feedbackInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only editor action id 6 sends the message; any other action returns false so the
                // system handles it as usual.
                if (actionId != 6) {
                    return false;
                }
                MessageMonsterActivity.sendFeedback(MessageMonsterActivity.this);
                return true;
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MessageMonsterActivity.sendFeedback(MessageMonsterActivity.this);
            }
        });
        // Gaining focus counts as a click, so moving focus onto the button sends the message just
        // as tapping it does.
        this.sendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    view.performClick();
                }
            }
        });
        Intent mIntent = getIntent();
        // Rating mode shows the stars, swaps the title and hint, and hides the topic group while
        // keeping its space. It then returns early so the normal-mode setup below does not run.
        if (mIntent.hasExtra("RATING_VALUE")) {
            this.isRating = true;
            this.starsLayout.setVisibility(0);
            this.titleView.setText(getResources().getString(R.string.message_monster_header_vote));
            this.rating = mIntent.getIntExtra("RATING_VALUE", 0);
            this.feedbackOptions.setVisibility(4);
            this.feedbackInput.setHint(getResources().getString(R.string.message_monster_hint_vote));
            this.starButtons = new ImageButton[5];
            this.starButtons[0] = (ImageButton) findViewById(R.id.ratingStar1);
            this.starButtons[1] = (ImageButton) findViewById(R.id.ratingStar2);
            this.starButtons[2] = (ImageButton) findViewById(R.id.ratingStar3);
            this.starButtons[3] = (ImageButton) findViewById(R.id.ratingStar4);
            this.starButtons[4] = (ImageButton) findViewById(R.id.ratingStar5);
            // Stars below the rating are filled: a rating of 3 fills indices 0, 1 and 2 and leaves
            // 3 and 4 empty. Each button's listener carries the value i + 1.
            for (int i = 0; i < this.starButtons.length; i++) {
                int starValue = i + 1;
                this.starButtons[i].setImageResource(i < this.rating ? R.drawable.star_fill : R.drawable.star_empty);
                this.starButtons[i].setOnClickListener(new StarClickListener(this, starValue));
            }
            return;
        }
        this.starsLayout.setVisibility(8);
        this.titleView.setText(getResources().getString(R.string.message_monster_header));
        // REQUEST_MORE_APPS preselects the idea topic, so sendFeedback uses the feature-idea
        // subject unless the user changes it.
        if (mIntent.hasExtra("REQUEST_MORE_APPS")) {
            RadioButton btnIdea = (RadioButton) findViewById(R.id.rbIdea);
            btnIdea.setChecked(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the code sendFeedback uses for the mail app. The thanks message appears whatever
        // resultCode comes back, and falls back to a Toast when the root layout is not found.
        if (requestCode == 100) {
            RelativeLayout activityLayout = (RelativeLayout) findViewById(R.id.activity_message_monster);
            String thanksMessage = getString(R.string.thanks_for_feedback);
            if (activityLayout != null) {
                Snackbar.make((View) activityLayout, thanksMessage, 0).show();
            } else {
                Toast.makeText(this, thanksMessage, 1).show();
            }
        }
    }

    @Override
    protected void onPostResume() {
        // Clears the sending guard and hides the spinner on every resume, including the first one
        // and the return from the mail app, so the form can be sent again.
        super.onPostResume();
        this.sending.set(false);
        this.progressBar.setVisibility(8);
    }

    static void sendFeedback(MessageMonsterActivity activity) {
        String message = activity.feedbackInput.getText().toString();
        // Empty text does not start a send: focus moves to the field, an error is shown there, and
        // the sending flag is left untouched.
        if (message == null || message.isEmpty()) {
            activity.feedbackInput.requestFocus();
            activity.feedbackInput.setError(activity.getResources().getString(R.string.please_write_something));
        } else if (!activity.sending.getAndSet(true)) {
            String subject;
            activity.progressBar.setVisibility(0);
            // A rating is tracked and stored as done before the mail opens, and its value is
            // placed on the first line: rating 4 with text "slow" becomes "Rating value: 4", a
            // newline, then "slow".
            if (activity.isRating) {
                subject = "Meteor - rating";
                Analytics.INSTANCE.trackEvent("MessageMonsterActivity", "Monster dialog, rate", "User has rated", activity.rating);
                Preferences.getInstance();
                Preferences.setMonsterDialogRated();
                message = "Rating value: " + activity.rating + "\n" + message;
            } else {
                // The checked topic picks the subject; when no button is checked,
                // getCheckedRadioButtonId returns -1 and the default feedback subject is used.
                switch (activity.feedbackOptions.getCheckedRadioButtonId()) {
                    case R.id.rbBug:
                        subject = "Meteor - bug";
                        break;
                    case R.id.rbHello:
                        subject = "Meteor - feedback";
                        break;
                    case R.id.rbIdea:
                        subject = "Meteor - idea for feature";
                        break;
                    case R.id.rbImprove:
                        subject = "Meteor - improvement";
                        break;
                    default:
                        subject = "Meteor - feedback";
                        break;
                }
            }
            if (message != null && !message.isEmpty()) {
                Intent i = new Intent();
                // SENDTO with a bare mailto: URI targets email apps; the recipient goes in the
                // EMAIL extra as an array.
                i.setAction("android.intent.action.SENDTO");
                i.setData(Uri.parse("mailto:"));
                i.putExtra("android.intent.extra.SUBJECT", subject);
                i.putExtra("android.intent.extra.TEXT", message);
                i.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
                // resolveActivity returns null when no app handles the intent. No other screen
                // opens in that case, so the guard and spinner are reset here.
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(i, 100);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_email_app_installed), 1).show();
                    activity.sending.set(false);
                    activity.progressBar.setVisibility(8);
                }
            }
        }
    }
}
