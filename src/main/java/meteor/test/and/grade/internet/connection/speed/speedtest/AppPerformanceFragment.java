/*
 * Builds the page that shows how well one app is expected to run on the measured connection: the
 * app's name and icon, an overall rating word and colour, and a grid with one rating per activity
 * of the app. newInstance stores the result, the app and the list position in fields, and
 * onCreateView reads them, using the latest stored result when none was given. The grid cells are
 * inflated in a posted Runnable, so the grid's width is known by then, and each cell may later
 * shrink through a one-shot global layout listener. The host context is cast to FragmentCallback
 * and told about the fragment at the end of onCreateView, so it must implement that interface or a
 * ClassCastException follows.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;
import meteor.test.and.grade.internet.connection.speed.results.performance.Rating;
import meteor.test.and.grade.internet.connection.speed.callbacks.FragmentCallback;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.ResourceHelper;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;

/**
 * Page for one app in a list of apps, identified by itemNumber, rated against one TestResult.
 */
public final class AppPerformanceFragment extends Fragment {
    public AppRequirements appInfo;
    public Button gradeButton;
    /**
     * Set in onCreateView and read later by the posted Runnable and the layout listeners, so it
     * must hold its final value before the Runnable runs.
     */
    int columnCount;
    public LinearLayout experienceLayout;
    FrameLayout gridContainer;
    /**
     * Shared the same way as columnCount; the overflow check in each layout listener divides and
     * multiplies by it.
     */
    int rowCount;
    private TestResult speedTestResult;
    /**
     * Stays -1 unless newInstance is used; it is passed to the grading screen and built into
     * transition names.
     */
    int itemNumber = -1;

    /**
     * Creates a new AppPerformanceFragment.
     *
     * @param speedTestResult The result of the speed test
     * @param appInfo         The app information
     * @param itemNumber      The position in the fragment list
     * @return A new AppPerformanceFragment
     */
    public static AppPerformanceFragment newInstance(TestResult speedTestResult, AppRequirements appInfo, int itemNumber) {
        // Values go straight into fields rather than into an arguments bundle.
        AppPerformanceFragment fragment = new AppPerformanceFragment();
        fragment.speedTestResult = speedTestResult;
        fragment.appInfo = appInfo;
        fragment.itemNumber = itemNumber;
        return fragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_app_performance, group, false);
        // A null result is replaced by the latest stored one; getInstance is called before the
        // static getLatest.
        if (speedTestResult == null) {
            SpeedDatabase.getInstance();
            speedTestResult = SpeedDatabase.getLatest();
        }
        // A NullPointerException anywhere in this block is logged, and the rest of the method
        // still runs, so a partly filled view can be returned.
        try {
            experienceLayout = (LinearLayout) view.findViewById(R.id.layoutGradeExperience);
            // The grading row is shown only when the preference is on; otherwise it takes no
            // space.
            experienceLayout.setVisibility(Preferences.getInstance().isMeteoricExperienceOn() ? View.VISIBLE : View.GONE);
            gradeButton = (Button) view.findViewById(R.id.btGradeExperience);
            gridContainer = (FrameLayout) view.findViewById(R.id.gridViewContainer);
            TextView gradeTitle = (TextView) view.findViewById(R.id.tvExpected_performance_title);

            TextView appName = (TextView) view.findViewById(R.id.tvName);
            TextView gradeText = (TextView) view.findViewById(R.id.tvExpected_performance_value);

            // Default colour for all levels; only level 0 switches it to the fourth colour.
            int textColorRes = R.color.circular_text_view_color1;

            appName.setText(appInfo.name);

            Rating rating = appInfo.getRating(speedTestResult);
            // Levels 0 to 3 map to four labels; any other level shows the same "poor" text as
            // level 3.
            switch (rating.level) {
                case 0:
                    gradeText.setText(getContext().getResources()
                            .getString(R.string.result_awesome));
                    textColorRes = R.color.circular_text_view_color4;
                    break;
                case 1:
                    gradeText.setText(getContext().getResources()
                            .getString(R.string.result_very_good));
                    break;
                case 2:
                    gradeText.setText(getContext().getResources()
                            .getString(R.string.result_good));
                    break;
                case 3:
                    gradeText.setText(getContext().getResources()
                                .getString(R.string.result_poor));
                    break;
                default:
                    gradeText.setText(getContext().getResources()
                            .getString(R.string.result_poor));
            }
            // The colour chosen above is applied to the rating, the app name and the title alike.
            gradeText.setTextColor(getResources().getColor(textColorRes));
            appName.setTextColor(getResources().getColor(textColorRes));
            gradeTitle.setTextColor(getResources().getColor(textColorRes));

            int imageRes = appInfo.getIconResId(getContext());

            ImageView image = (ImageView) view.findViewById(R.id.ivAppLogo);
            image.setImageResource(imageRes);

            View overview = view.findViewById(R.id.vPerformance_overview_bg);
            // The background must be a GradientDrawable or the cast fails; SRC_ATOP tints only
            // where the shape is drawn, so its outline is kept.
            GradientDrawable shapeDrawable = (GradientDrawable) overview.getBackground();
            int color = ThemeColors.INSTANCE.getColorForRating(rating);
            shapeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            if (view != null && appInfo != null && speedTestResult != null) {
                final Map<AppRequirements.ActivityRequirement, Rating> performanceMap;
                if (speedTestResult == null) {
                    performanceMap = null;
                } else {
                    // One rating per activity, computed from that activity's own requirements;
                    // HashMap iteration order decides the order of cells in the grid.
                    performanceMap = new HashMap<>();
                    for (AppRequirements.ActivityRequirement activity : appInfo.activities) {
                        performanceMap.put(activity, AppRequirements.getRating(activity.requirements, speedTestResult));
                    }
                }

                GridLayout layout = (GridLayout) view.findViewById(R.id.glActivity_performance);
                final GridLayout gridLayout = layout;
                // Old cells are cleared so that a repeated onCreateView does not stack new cells
                // after them.
                layout.removeAllViews();
                layout.destroyDrawingCache();

                //We allow 2 columns for more then one activity, but one column for one activity
                columnCount = performanceMap.keySet()
                        .size() > 1 ? 2 : 1;
                // Rows are half the activity count, rounded up: 5 activities give 2 columns and
                // (5+1)/2 = 3 rows, 1 gives 1 by 1, and none gives 0 rows.
                rowCount = (performanceMap.keySet()
                        .size() + 1) / 2;

                //This is to align 2 activities below each others
                if (performanceMap.keySet()
                        .size() == 2) {
                    // Two activities are stacked in one column of 2 rows instead of sitting side
                    // by side.
                    columnCount = 1;
                    rowCount = 2;
                }

                // The grid size is set before any cell is added in the posted Runnable.
                layout.setColumnCount(columnCount);
                layout.setRowCount(rowCount);

                //We have to run the code for inflating the grid on the next ui loop
                // because we want to know the width of container for scaling the inflated views
                layout.post(new Runnable() {
                    @Override
                    public final void run() {
                        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                        for (final AppRequirements.ActivityRequirement key : performanceMap.keySet()) {
                            // Inflated with no parent, so the cell gets GridLayout.LayoutParams
                            // only when addView supplies defaults; the cast to those params below
                            // depends on that order.
                            final LinearLayout singleActivity = (LinearLayout) layoutInflater
                                    .inflate(R.layout.app_performance_single_activity, null);

                            final CircularTextView activityPerformance = (CircularTextView) singleActivity.findViewById(R.id.ctvPerformance);
                            TextView activityName = (TextView) singleActivity.findViewById(R.id.tvActivity_name);

                            activityPerformance.setPerformance(performanceMap.get(key));
                            activityPerformance.setStyle(true);
                            // The key is lowercased with Locale.US so the lookup does not change
                            // with the device language; with no matching string the raw key is
                            // shown.
                            int resId = ResourceHelper.getResourceId(key.key.toLowerCase(Locale.US), String.class, getContext());
                            if (resId > 0) {
                                activityName.setText(resId);
                            } else {
                                activityName.setText(key.key);
                            }

                            gridLayout.addView(singleActivity);

                            final GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) singleActivity.getLayoutParams();
                            // Each cell takes an equal share of the measured grid width, for
                            // example 720 px over 2 columns gives 360 px.
                            layoutParams.width = gridLayout.getWidth() / columnCount;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // 8 dp above and below each cell, converted to pixels for this screen
                            // density.
                            layoutParams.bottomMargin = DimensionUtils.dpToPx(getContext(), 8);
                            layoutParams.topMargin = DimensionUtils.dpToPx(getContext(), 8);
                            singleActivity.setLayoutParams(layoutParams);
                            singleActivity.invalidate();
                            //Check after layout whether the child elements fit into the FrameLayout's height
                            if (gridContainer.getHeight() > 0) {
                                // The container height is captured now; later changes to it are
                                // not seen by the listener.
                                final int finalHeight = gridContainer.getHeight();
                                gridContainer.getViewTreeObserver()
                                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                //We only need to set the height on the layoutParams once,
                                                // so we remove the Listener
                                                gridContainer.getViewTreeObserver()
                                                        .removeOnGlobalLayoutListener(this);
                                                //If the total calculated height of the child view elements
                                                // is higher then the framelayout
                                                if (singleActivity.getHeight() * rowCount + DimensionUtils.dpToPx(getContext(), 8) * 2 * rowCount > finalHeight) {
                                                    // Example: a 100 px cell, 3 rows and 8 dp = 16 px
                                                    // give 300 + 16*2*3 = 396 px, which is more than 360
                                                    // px, so each cell is set to 360/3 = 120 px with its
                                                    // margins removed; rowCount is at least 1 here
                                                    // because a cell exists.
                                                    layoutParams.height = finalHeight / rowCount;
                                                    layoutParams.bottomMargin = 0;
                                                    layoutParams.topMargin = 0;
                                                    singleActivity.setLayoutParams(layoutParams);
                                                    singleActivity.invalidate();
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });

                // The click handler is set only when the guard above passes, so without a result
                // the button does nothing.
                gradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                        Intent intent = new Intent(getContext(), GradeAppExperienceActivity.class);
                        // The list position lets the grading screen know which app is being
                        // graded.
                        intent.putExtra("extra_item_nr", itemNumber);

                        // Started with a null options bundle, so no transition options are passed.
                        AppPerformanceFragment.this.startActivity(intent, null);
                    }
                });
            }
        } catch (NullPointerException ex) {
            // Logged instead of rethrown, so a missing view or app field does not stop the page
            // from being created.
            ErrorLogger.logException("NPE in onCreateView", ex);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View logoView = view.findViewById(R.id.ivAppLogo);
            // Names such as "Icon_3" and "Name_3" are unique per list position so shared element
            // transitions can match this icon and name; this runs outside the try block, so a
            // missing view here would throw.
            logoView.setTransitionName("Icon_" + itemNumber);

            View nameView = view.findViewById(R.id.tvName);
            nameView.setTransitionName("Name_" + itemNumber);
        }

        ((FragmentCallback) getContext()).onFragmentAttached(this);

        // The host has been notified by now, even when the try block stopped early.
        return view;
    }

}
