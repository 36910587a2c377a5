/*
 * Shows a form where the user grades their experience with one app by choosing an activity, how
 * long ago they used it, one of four rating toggles and an optional comment, then sends it as a
 * problem report. newInstance hands over the app and its list position; onCreate rebuilds the app
 * from that position when the system recreates the fragment without it. onCreateView binds the
 * views, fills both spinners and wires the listeners. Each toggle and spinner listener calls
 * updateSubmitButton, which keeps the send button enabled only while the form is complete. The
 * send click reads the spinners, toggles and comment field, builds the report and runs it, then
 * swaps the form for a thank-you panel.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.device.ProblemReport;
import com.raltatia.datacollection.measurements.ReportRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.ResourceHelper;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;

/**
 * Holds references to its views as fields so the listeners created in onCreateView can read and
 * change one another's state after that method returns.
 */
public final class ExperienceFragment extends Fragment {

    private Button sendButton;
    Spinner activitySpinner;
    Spinner timeAgoSpinner;
    EditText commentInput;
    /**
     * Stays -1 until newInstance or onCreate sets it; it indexes the list from
     * AppPerformanceConfig.getSortedPerformances.
     */
    private int position = -1;
    // Maps the shown activity text back to the activity key that gets reported
    Map<String,String> activityValues = new HashMap<>();
    ScrollView experienceScroll;
    LinearLayout iconSection;
    LinearLayout thanksLayout;
    ToggleButton awesomeToggle;
    ToggleButton veryGoodToggle;
    ToggleButton okToggle;
    ToggleButton poorToggle;
    /**
     * Set directly by newInstance and not saved by the system, so after recreation it is null
     * until onCreate looks it up again.
     */
    AppRequirements app;

    /**
     * The position is also stored in the arguments Bundle because only the arguments survive
     * recreation, and onCreate needs them to find the app again.
     */
    public static ExperienceFragment newInstance(AppRequirements app, int position) {
        ExperienceFragment fragment = new ExperienceFragment();
        fragment.app = app;
        fragment.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (app == null) { // recreated by the system, which keeps only the arguments
            position = getArguments().getInt("position");
            // The position must still point at the same entry in the list returned by
            // getSortedPerformances, or the form will show and report a different app.
            app = AppPerformanceConfig.getSortedPerformances(getContext()).get(position).requirements;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // framework attaches the view itself.
        View rootView = inflater.inflate(R.layout.fragment_app_experience, container, false);

        // A NullPointerException or bad format string anywhere below is logged, and the partly
        // wired rootView is still returned; steps after the failure are skipped.
        try {
            // Locale.US formats the header the same way whatever the device locale is; a malformed
            // format in the string resource throws UnknownFormatConversionException, caught below.
            String headerText = String.format(Locale.US, getString(R.string.grade_experience_header), app.name);
            ((TextView) rootView.findViewById(R.id.tvExplanation)).setText(headerText);

            experienceScroll = (ScrollView) rootView.findViewById(R.id.layoutExperience);
            iconSection = (LinearLayout) rootView.findViewById(R.id.layoutIconSection);
            thanksLayout = (LinearLayout) rootView.findViewById(R.id.layoutThanks);
            commentInput = (EditText) rootView.findViewById(R.id.etCustomComment);
            awesomeToggle = (ToggleButton) rootView.findViewById(R.id.tbAwesome);
            veryGoodToggle = (ToggleButton) rootView.findViewById(R.id.tbVeryGood);
            okToggle = (ToggleButton) rootView.findViewById(R.id.tbOk);
            poorToggle = (ToggleButton) rootView.findViewById(R.id.tbPoor);
            sendButton = (Button) rootView.findViewById(R.id.btSend);

            // The four toggles act as a single-choice group: checking one unchecks the others,
            // which runs their else branches. CompoundButton only notifies on a real state change,
            // so this doesn't cascade. The card background is set after those calls, so each else
            // branch's neutral color is overwritten with the chosen rating's color.
            awesomeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        Drawable background = awesomeToggle.getBackground();
                        // mutate gives this button its own drawable state, so the color filter
                        // does not tint other views drawn from the same drawable resource.
                        background = background.mutate();
                        background.setColorFilter(ThemeColors.resolveColor(getContext(), R.attr.speed_awesome), PorterDuff.Mode.SRC_ATOP);
                        awesomeToggle.setTextColor(ThemeColors.resolveColor(getContext(), R.attr.speed_awesome_text));
                        veryGoodToggle.setChecked(false);
                        okToggle.setChecked(false);
                        poorToggle.setChecked(false);
                        iconSection.setBackgroundColor(ThemeColors.resolveColor(getContext(), R.attr.speed_awesome));
                    } else {
                        // Unchecking restores the neutral look: the color is cleared and
                        // setBackgroundResource replaces the tinted, mutated drawable with a fresh
                        // selector.
                        awesomeToggle.setBackgroundColor(0);
                        awesomeToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                        awesomeToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                        iconSection.setBackgroundColor(ThemeColors.resolveColor(getContext(), R.attr.settings_card_background));
                    }

                    updateSubmitButton();
                }
            });

            veryGoodToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        Drawable background = veryGoodToggle.getBackground();
                        background = background.mutate();
                        background.setColorFilter(ThemeColors.resolveColor(getContext(), R.attr.speed_very_good), PorterDuff.Mode.SRC_ATOP);
                        veryGoodToggle.setTextColor(ThemeColors.resolveColor(getContext(), R.attr.speed_very_good_text));
                        awesomeToggle.setChecked(false);
                        okToggle.setChecked(false);
                        poorToggle.setChecked(false);
                        iconSection.setBackgroundColor(ThemeColors.resolveColor(getContext(), R.attr.speed_very_good));
                    } else {
                        veryGoodToggle.setBackgroundColor(0);
                        veryGoodToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                        veryGoodToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                        iconSection.setBackgroundColor(ThemeColors.resolveColor(getContext(), R.attr.settings_card_background));
                    }

                    updateSubmitButton();
                }
            });

            okToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        Drawable background = okToggle.getBackground();
                        background = background.mutate();
                        background.setColorFilter(ThemeColors.resolveColor(getContext(), R.attr.speed_ok), PorterDuff.Mode.SRC_ATOP);
                        okToggle.setTextColor(ThemeColors.resolveColor(getContext(), R.attr.speed_ok_text));
                        awesomeToggle.setChecked(false);
                        veryGoodToggle.setChecked(false);
                        poorToggle.setChecked(false);
                        iconSection.setBackgroundColor(ThemeColors.resolveColor(getContext(), R.attr.speed_ok));
                    } else {
                        okToggle.setBackgroundColor(0);
                        // Unlike the other three toggles, the ok toggle returns to a color
                        // resource of its own rather than white when unchecked.
                        okToggle.setTextColor(getContext().getResources().getColor(R.color.circular_text_view_color2));
                        okToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                        iconSection.setBackgroundColor(ThemeColors.resolveColor(getContext(), R.attr.settings_card_background));
                    }

                    updateSubmitButton();
                }
            });

            poorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        Drawable background = poorToggle.getBackground();
                        background = background.mutate();
                        background.setColorFilter(ThemeColors.resolveColor(getContext(), R.attr.speed_poor), PorterDuff.Mode.SRC_ATOP);
                        poorToggle.setTextColor(ThemeColors.resolveColor(getContext(), R.attr.speed_poor_text));
                        awesomeToggle.setChecked(false);
                        veryGoodToggle.setChecked(false);
                        okToggle.setChecked(false);
                        iconSection.setBackgroundColor(ThemeColors.resolveColor(getContext(), R.attr.speed_poor));
                    } else {
                        poorToggle.setBackgroundColor(0);
                        poorToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                        poorToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                        iconSection.setBackgroundColor(ThemeColors.resolveColor(getContext(), R.attr.settings_card_background));
                    }

                    updateSubmitButton();
                }
            });

            // Runs only while updateSubmitButton has enabled the button, so both spinners are past
            // their first item and exactly one toggle is checked.
            sendButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    String packageName = app.packageName;
                    // The spinner holds the shown, possibly translated text; activityValues turns
                    // it back into the key, and text not found in the map is sent as it is.
                    String activityName = activitySpinner.getSelectedItem().toString().trim();
                    // If it is a predefined activity, send its activity key instead of the shown text.
                    if (activityValues.containsKey(activityName))
                        activityName = activityValues.get(activityName);
                    // The rating sent is the tag of the checked toggle, taken from the layout; it
                    // stays empty if none is checked.
                    String experience = "";
                    if (awesomeToggle.isChecked())
                        experience = awesomeToggle.getTag().toString();
                    else if (veryGoodToggle.isChecked())
                        experience = veryGoodToggle.getTag().toString();
                    else if (okToggle.isChecked())
                        experience = okToggle.getTag().toString();
                    else if (poorToggle.isChecked())
                        experience = poorToggle.getTag().toString();

                    int lastUsedSeconds = 0;
                    // ArrayAdapter item ids equal positions, so subtracting one skips the
                    // placeholder. For example, the third entry has id 2 and gives case 1, which
                    // is 300 seconds. Any position past the sixth leaves lastUsedSeconds at 0.
                    switch ((int) timeAgoSpinner.getSelectedItemId() - 1) { // item 0 is the placeholder
                        case 0:
                            lastUsedSeconds = 60;
                            break;
                        case 1:
                            lastUsedSeconds = 5 * 60;
                            break;
                        case 2:
                            lastUsedSeconds = 10 * 60;
                            break;
                        case 3:
                            lastUsedSeconds = 15 * 60;
                            break;
                        case 4:
                            lastUsedSeconds = 20 * 60;
                            break;
                    }

                    // Build the report
                    ProblemReport problemReport = new ProblemReport();
                    // apply is called only after every setter, and the report is handed to
                    // ReportRunner only after that.
                    ProblemReport.Builder reportBuilder = problemReport.newBuilder();
                    reportBuilder.setPackageName(packageName).setActivityName(activityName)
                            .setLastUsed(lastUsedSeconds).setExperience(experience);

                    // Emptiness is checked before trimming, so a comment of only spaces, like "
                    // ", passes the check and is sent as an empty string.
                    if (commentInput != null && !commentInput.getText().toString().isEmpty())
                        reportBuilder.setComment(commentInput.getText().toString().trim());

                    reportBuilder.apply();

                    // Run it with the "meteor-qoe" config
                    MeasurementConfig config = new MeasurementConfig("meteor-qoe", ColumnMarkers.MeasurementType.CORE_X_REPORT, null, true);
                    new ReportRunner(problemReport).run(config);

                    // Fade the form out and the thank-you message in
                    thanksLayout.setAlpha(0);
                    thanksLayout.setVisibility(View.VISIBLE);
                    experienceScroll.animate().alpha(0).setDuration(350).start();
                    thanksLayout.animate().alpha(1).setDuration(350).start();
                }
            });

            commentInput = (EditText) rootView.findViewById(R.id.etCustomComment);
            // The logo comes from the app's own resource lookup against this context.
            int iconId = app.getIconResId(getContext());
            ((ImageView)rootView.findViewById(R.id.ivAppLogo)).setImageResource(iconId);
            activitySpinner = (Spinner) rootView.findViewById(R.id.spinnerActivities);
            // The array is one longer than the activity list because index 0 holds the placeholder
            // prompt. The prompt maps to "SELECT_ACTIVITY", so updateSubmitButton and the send
            // click treat position 0 as no choice.
            String[] activityStrings = new String[app.activities.size() + 1];
            activityStrings[0] = getString(R.string.grade_experience_select_activity);
            activityValues.put(activityStrings[0], "SELECT_ACTIVITY");
            for (int i = 0; i < app.activities.size(); i++) {
                String activityKey = app.activities.get(i).key;
                // The key is lowercased to find a string resource of that name. For example, a key
                // "VIDEO_CALL" is looked up as "video_call"; if getResourceId returns zero or
                // less, the raw key "VIDEO_CALL" is shown instead.
                String translatedActivity = activityKey.toLowerCase(Locale.US);
                int stringId = ResourceHelper.getResourceId(translatedActivity, String.class, getContext());
                if (stringId <= 0)
                    activityStrings[i + 1] = app.activities.get(i).key;
                else
                    activityStrings[i + 1] = getString(stringId);

                // The map is keyed by shown text, so two activities with the same shown text keep
                // only the later key.
                activityValues.put(activityStrings[i + 1], activityKey);
            }
            // spinner_item draws the closed spinner, while the platform's simple dropdown layout
            // draws the open list.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, activityStrings);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activitySpinner.setAdapter(dataAdapter);

            timeAgoSpinner = (Spinner) rootView.findViewById(R.id.spinnerTimeAgo);
            // Entry 0 of this array is treated as the placeholder by both updateSubmitButton and
            // the send switch, so entries 1 to 5 must match the 1, 5, 10, 15 and 20 minute cases
            // in that order.
            String[] timeAgoStrings = getResources().getStringArray(R.array.time_ago_experience);
            dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, timeAgoStrings);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeAgoSpinner.setAdapter(dataAdapter);

            // Changing either spinner re-checks the form, because both of them take part in the
            // enable rule.
            activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateSubmitButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    updateSubmitButton();
                }
            });

            timeAgoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateSubmitButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    updateSubmitButton();
                }
            });

            // Sets the starting state: both spinners begin at position 0, so the button starts
            // disabled at half alpha.
            updateSubmitButton();
        } catch (NullPointerException | UnknownFormatConversionException e) {
            ErrorLogger.logException("Exception in onCreateView", e);
        }
        return rootView;
    }

    /**
     * Needs both spinners, all four toggles and sendButton bound, and is called from their
     * listeners. The button is enabled only when both spinners are off position 0 and any toggle
     * is checked; otherwise it is disabled and dimmed to half alpha.
     */
    final void updateSubmitButton() {
        if (activitySpinner.getSelectedItemPosition() != 0 && timeAgoSpinner.getSelectedItemPosition() != 0
                && (awesomeToggle.isChecked() || veryGoodToggle.isChecked() || okToggle.isChecked() || poorToggle.isChecked())) {
            sendButton.setEnabled(true);
            sendButton.setAlpha(1f);
        } else {
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
        }
    }
}
