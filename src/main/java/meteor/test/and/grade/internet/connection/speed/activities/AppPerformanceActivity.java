/*
 * Shows how the latest stored speed test result rates against each app's bandwidth and latency
 * needs, one app per swipeable card, with three circles that redraw whenever a card is selected.
 * onCreate loads the result and the sorted app list, fills the pager and sets up the badge
 * controller, and each page selection runs showPerformance to recolour and animate the circles.
 * The badge controller calls onComplete, which picks the general info dialog or the grading dialog
 * from the showGradeDialog flag that the dismiss listener set earlier. Fragments register
 * themselves through onFragmentAttached, so the dialog handlers can reach their experience layouts
 * and grade buttons.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.results.AppRanking;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;
import meteor.test.and.grade.internet.connection.speed.results.performance.Rating;
import meteor.test.and.grade.internet.connection.speed.results.performance.RatingRequirements;
import meteor.test.and.grade.internet.connection.speed.results.performance.Requirement;
import meteor.test.and.grade.internet.connection.speed.speedtest.AppPerformanceFragment;
import meteor.test.and.grade.internet.connection.speed.callbacks.CompletionCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.FragmentCallback;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.monster.DialogTag;
import meteor.test.and.grade.internet.connection.speed.monster.DontShowAgainCheckbox;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.utils.ViewUtils;

public class AppPerformanceActivity extends BaseActivity implements FragmentCallback, CompletionCallback {
    private CircularTextView pingTextView;
    private Circle downloadCircle;
    private Circle uploadCircle;
    private Circle pingCircle;
    /**
     * Sorted app list loaded in onCreate; it holds both the pager pages and the circle thresholds,
     * and is indexed by pager position.
     */
    private List<AppRanking> performances;
    /**
     * Latest stored test result, passed to every page fragment and rated in showPerformance.
     */
    private TestResult measurements;
    ViewPager pager;
    private PagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private MonsterBadgeController dialogManager;
    /**
     * Kept so the dismiss listener can tell whether this dialog is still open before it offers the
     * grading dialog.
     */
    MonsterDialog infoDialog;
    MonsterDialog gradeDialog;
    private ViewGroup rootView;
    private CircularTextView downloadTextView;
    private CircularTextView uploadTextView;
    /**
     * Filled by onFragmentAttached, without duplicates; the grading dialog handlers walk it to
     * toggle experience layouts and to find the grade button of the selected page.
     */
    List<AppPerformanceFragment> fragments = new ArrayList<>();
    /**
     * Set by the badge dismiss listener; onComplete reads it to choose between the grading dialog
     * and the general info dialog.
     */
    boolean showGradeDialog;
    /**
     * A value of -1 means no colour has been applied yet, so the first showPerformance sets the
     * colour directly and later calls animate it instead.
     */
    private int downloadColor = -1;
    private int uploadColor = -1;
    private int pingColor = -1;
    private Handler handler = new Handler();
    /**
     * Name of the app on the selected card; showGradeThisAppDialog matches it against each
     * fragment's app name to find where to anchor.
     */
    String selectedPageName = "";
    /**
     * Runs after a 2000 ms delay to show the badge count again; onStop removes it so it cannot
     * fire once the activity is stopped.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public final void run() {
            MonsterBadgeController.getInstance().showCount();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        DimensionUtils.prepareActivity(this);
        super.onCreate(bundle);
        // A window feature must be requested before setContentView; the enter transition is held
        // back until the pager has been laid out (see the layout listener below).
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            ActivityCompat.postponeEnterTransition(this);
        }
        setContentView(R.layout.activity_app_performance);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_performance_title);
        this.downloadTextView = (CircularTextView) findViewById(R.id.ctvDownload);
        this.downloadCircle = (Circle) findViewById(R.id.cDownload);
        this.uploadTextView = (CircularTextView) findViewById(R.id.ctvUpload);
        this.uploadCircle = (Circle) findViewById(R.id.cUpload);
        this.pingTextView = (CircularTextView) findViewById(R.id.ctvPing);
        this.pingCircle = (Circle) findViewById(R.id.cPing);
        this.downloadCircle.setLabel(Application.getAppContext().getResources().getString(R.string.download));
        this.uploadCircle.setLabel(Application.getAppContext().getResources().getString(R.string.upload));
        this.pingCircle.setLabel(Application.getAppContext().getResources().getString(R.string.ping));
        SpeedDatabase.getInstance();
        this.measurements = SpeedDatabase.getLatest();
        this.pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is attached before performances is loaded, so getCount returns 0 at first;
        // notifyDataSetChanged below makes it pick up the list.
        this.pagerAdapter = new PerformancePagerAdapter(getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int i, float f, int pixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }

            @Override
            public final void onPageSelected(int i) {
                try {
                    // Guards against selections that arrive before the list is loaded or when it
                    // is empty; an out-of-range position is caught below and logged.
                    if (AppPerformanceActivity.this.performances == null || AppPerformanceActivity.this.performances.isEmpty()) {
                        return;
                    }
                    // Stored so showGradeThisAppDialog can anchor to the grade button of this
                    // card.
                    AppPerformanceActivity.this.selectedPageName = AppPerformanceActivity.this.performances.get(i).requirements.name;
                    new StringBuilder("onPageSelected() called with: position = [").append(i).append("]").append(AppPerformanceActivity.this.performances.get(i).requirements.name);
                    Analytics.INSTANCE.trackEvent("AppPerformanceActivity", "Scrolled to view performance", AppPerformanceActivity.this.performances.get(i).requirements.name, i);
                    AppPerformanceActivity.this.showPerformance(i);
                } catch (IndexOutOfBoundsException e) {
                    ErrorLogger.logException(e);
                }
            }
        });
        // Side padding plus a negative page margin of twice that padding lets the neighbouring
        // cards show at the edges. For example, a 40 px dimension gives 40 px padding on each side
        // and a -80 px margin; clipToPadding false lets them draw into the padding.
        this.pager.setClipToPadding(false);
        int dimension = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        ViewUtils.setPadding(this.pager, dimension, 0, dimension, 0);
        this.pager.setPageMargin(dimension * (-2));
        this.performances = AppPerformanceConfig.getSortedPerformances(this);
        // Keeps every page alive, so every fragment attaches and stays in the fragments list that
        // the dialog handlers walk.
        this.pager.setOffscreenPageLimit(this.performances.size());
        this.pagerAdapter.notifyDataSetChanged();
        int initialPosition = getInitialPosition();
        this.pager.setCurrentItem(initialPosition);
        // setCurrentItem does not always trigger onPageSelected, for example when the position is
        // already 0, so the first card's circles are drawn explicitly.
        showPerformance(initialPosition);
        this.rootView = (ViewGroup) findViewById(R.id.activity_app_performance);
        // After the badge is dismissed: until the info dialog has been acknowledged, the count
        // comes back after 2 s. Once it has, and no info dialog is open, the grading dialog is
        // offered only if it was never declined and at least two results are stored. In every
        // other case showGradeDialog is cleared and no count is scheduled.
        MonsterBadgeController.getInstance().setListener(new DismissCallback() {
            @Override
            public final void onDismiss() {
                if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_app_performance")) {
                    AppPerformanceActivity.this.handler.postDelayed(AppPerformanceActivity.this.dismissRunnable, 2000L);
                } else if (AppPerformanceActivity.this.infoDialog == null || !AppPerformanceActivity.this.infoDialog.isShowing()) {
                    if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_grade_experience") && SpeedDatabase.getInstance().getResultCount() >= 2L) {
                        AppPerformanceActivity.this.showGradeDialog = true;
                        AppPerformanceActivity.this.handler.postDelayed(AppPerformanceActivity.this.dismissRunnable, 2000L);
                        return;
                    }
                    AppPerformanceActivity.this.showGradeDialog = false;
                } else {
                    AppPerformanceActivity.this.showGradeDialog = false;
                }
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            // Starts the postponed enter transition once, on the first layout pass; the listener
            // removes itself at once so later layouts do not restart it.
            this.pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    AppPerformanceActivity.this.pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (Build.VERSION.SDK_INT >= 21) {
                        AppPerformanceActivity.this.startPostponedEnterTransition();
                    }
                }
            });
        }
    }

    /**
     * Applies the thresholds of app i to the stored result. Download and upload circles are scaled
     * to the AWESOME minimums divided by 1000, for example minDownload 5000 gives a full circle at
     * 5.0. The ping circle's range is the gap between the POOR and AWESOME latency limits, for
     * example 300 - 50 = 250.
     */
    private void showPerformance(int i) {
        Rating downloadRating;
        Rating uploadRating;
        Rating pingRating;
        AppRequirements appRequirements = this.performances.get(i).requirements;
        RatingRequirements ratingRequirements = appRequirements.overallRequirements;
        float awesomeDownload = ratingRequirements.getRequirement(Rating.AWESOME).minDownload / 1000.0f;
        float awesomeUpload = ratingRequirements.getRequirement(Rating.AWESOME).minUpload / 1000.0f;
        float poorLatency = ratingRequirements.getRequirement(Rating.POOR).maxLatency;
        float awesomeLatency = ratingRequirements.getRequirement(Rating.AWESOME).maxLatency;
        this.pingCircle.setMaxValue(poorLatency - awesomeLatency);
        this.pingCircle.setMaxAwesomePingValue(awesomeLatency);
        // Circles restart from fixed values (0 for speeds, 10000 for ping) so each card selection
        // animates from the same starting point.
        this.downloadCircle.setValue(0.0f);
        this.uploadCircle.setValue(0.0f);
        this.pingCircle.setValue(10000.0f);
        RatingRequirements downloadRequirements = appRequirements.overallRequirements;
        TestResult downloadResult = this.measurements;
        // A missing result leaves the rating null, and getColorForRating receives that null.
        if (downloadResult == null) {
            downloadRating = null;
        } else {
            downloadRating = downloadRequirements.getRatingFor(downloadResult.downloadSpeed, Requirement.Metric.DOWNLOAD);
        }
        int downloadRatingColor = ThemeColors.INSTANCE.getColorForRating(downloadRating);
        RatingRequirements uploadRequirements = appRequirements.overallRequirements;
        TestResult uploadResult = this.measurements;
        if (uploadResult == null) {
            uploadRating = null;
        } else {
            uploadRating = uploadRequirements.getRatingFor(uploadResult.uploadSpeed, Requirement.Metric.UPLOAD);
        }
        int uploadRatingColor = ThemeColors.INSTANCE.getColorForRating(uploadRating);
        RatingRequirements latencyRequirements = appRequirements.overallRequirements;
        TestResult latencyResult = this.measurements;
        if (latencyResult == null) {
            pingRating = null;
        } else if (latencyResult.medianLatency < 0) {
            pingRating = Rating.POOR;
        } else {
            pingRating = latencyRequirements.getRatingFor(latencyResult.medianLatency, Requirement.Metric.LATENCY);
        }
        int pingRatingColor = ThemeColors.INSTANCE.getColorForRating(pingRating);
        DimensionUtils.animateProgress(Application.getAppContext(), this.downloadCircle, awesomeDownload, this.measurements.downloadSpeed);
        // The first call sets the colour instantly; every later card switch fades to the new
        // rating colour over 300 ms.
        if (this.downloadColor == -1) {
            this.downloadColor = downloadRatingColor;
            this.downloadCircle.setColor(downloadRatingColor);
        } else {
            this.downloadCircle.setColorChangeAnimationTime(300);
            this.downloadCircle.animateColor(downloadRatingColor);
        }
        this.downloadTextView.setPerformance(downloadRating);
        DimensionUtils.animateProgress(Application.getAppContext(), this.uploadCircle, awesomeUpload, this.measurements.uploadSpeed);
        if (this.uploadColor == -1) {
            this.uploadColor = uploadRatingColor;
            this.uploadCircle.setColor(uploadRatingColor);
        } else {
            this.uploadCircle.setColorChangeAnimationTime(300);
            this.uploadCircle.animateColor(uploadRatingColor);
        }
        this.uploadTextView.setPerformance(uploadRating);
        // Unlike the speed circles, ping animates straight to the measured latency within the
        // range set above.
        this.pingCircle.animateValue(this.measurements.medianLatency);
        if (this.pingColor == -1) {
            this.pingColor = pingRatingColor;
            this.pingCircle.setColor(pingRatingColor);
        } else {
            this.pingCircle.setColorChangeAnimationTime(300);
            this.pingCircle.animateColor(pingRatingColor);
        }
        this.pingTextView.setPerformance(pingRating);
    }

    /**
     * Cancels the pending count reappearance and hides a visible count, so nothing from this
     * screen stays on show after it stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.handler != null) {
            this.handler.removeCallbacks(this.dismissRunnable);
        }
        if (this.dialogManager != null && this.dialogManager.isCountVisible()) {
            this.dialogManager.hideCount();
        }
    }

    /**
     * The default back handling runs first; only when the pager still shows the card it opened on
     * does the activity also finish with its shared-element return transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getInitialPosition() == this.pager.getCurrentItem()) {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The home item is routed through onBackPressed, so it gets the same transition rule as the
     * back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * Card to open on, taken from the "extra_item_nr" intent extra; 0 when there is no intent or
     * no extra.
     */
    private int getInitialPosition() {
        Intent intent = getIntent();
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra("extra_item_nr", 0);
    }

    /**
     * Called by the badge controller, which receives this activity as its completion callback in
     * onResume. Rather than opening a dialog at once, it installs a dismiss listener, so the
     * chosen dialog is built when the badge is next dismissed; this replaces the listener set in
     * onCreate.
     */
    @Override
    public final void onComplete() {
        if (this.showGradeDialog) {
            Analytics.INSTANCE.trackEvent("AppPerformanceActivity", "Clicked monster", "show grade experience dialog", -1L);
            MonsterBadgeController.getInstance().setListener(new DismissCallback() {
                @Override
                public final void onDismiss() {
                    AppPerformanceActivity.this.gradeDialog = MonsterDialog.getInstance();
                    DontShowAgainCheckbox dontShowAgainCheckbox = new DontShowAgainCheckbox();
                    View contentView = dontShowAgainCheckbox.view;
                    // The checkbox comes from the extension view passed to showWithExtension
                    // below, so its state is read when the secondary button is clicked.
                    final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.cbDontShowAgain);
                    AppPerformanceActivity.this.gradeDialog.setPrimaryButton(AppPerformanceActivity.this.getString(R.string.meteor_grading_programme_dialog_join), new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Preferences.getInstance();
                            Preferences.setMeteoricExperienceOn(true);
                            AppPerformanceActivity.this.gradeDialog.dismiss();
                            AppPerformanceActivity.this.showGradeDialog = false;
                            if (!AppPerformanceActivity.this.fragments.isEmpty()) {
                                for (AppPerformanceFragment appPerformanceFragment : AppPerformanceActivity.this.fragments) {
                                    boolean isMeteoricExperienceOn = Preferences.getInstance().isMeteoricExperienceOn();
                                    if (appPerformanceFragment.experienceLayout != null) {
                                        appPerformanceFragment.experienceLayout.setVisibility(isMeteoricExperienceOn ? 0 : 8);
                                        appPerformanceFragment.experienceLayout.getRootView().invalidate();
                                    }
                                }
                                AppPerformanceActivity.this.pager.getAdapter().notifyDataSetChanged();
                                AppPerformanceActivity.this.pager.destroyDrawingCache();
                            }
                            AppPerformanceActivity.this.showGradeThisAppDialog();
                        }
                    });
                    AppPerformanceActivity.this.gradeDialog.setSecondaryButton(AppPerformanceActivity.this.getString(R.string.meteor_grading_programme_dialog_not_interested), new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // With the checkbox ticked the grading dialog is marked as never to be
                            // shown again. Without it, the layouts are refreshed from the setting
                            // as it stands before the setting is turned off below.
                            if (checkBox.isChecked()) {
                                Preferences.getInstance().markFlag("pref_monster_dialog_grade_experience");
                                AppPerformanceActivity.this.showGradeDialog = false;
                            } else if (!AppPerformanceActivity.this.fragments.isEmpty()) {
                                for (AppPerformanceFragment appPerformanceFragment : AppPerformanceActivity.this.fragments) {
                                    boolean isMeteoricExperienceOn = Preferences.getInstance().isMeteoricExperienceOn();
                                    if (appPerformanceFragment.experienceLayout != null) {
                                        appPerformanceFragment.experienceLayout.setVisibility(isMeteoricExperienceOn ? 0 : 8);
                                        appPerformanceFragment.experienceLayout.getRootView().invalidate();
                                    }
                                }
                                AppPerformanceActivity.this.pager.getAdapter().notifyDataSetChanged();
                                AppPerformanceActivity.this.pager.destroyDrawingCache();
                            }
                            Preferences.getInstance();
                            Preferences.setMeteoricExperienceOn(false);
                            AppPerformanceActivity.this.gradeDialog.dismiss();
                        }
                    });
                    AppPerformanceActivity.this.gradeDialog.showWithExtension(AppPerformanceActivity.this.getString(R.string.grade_experience_dialog_title), AppPerformanceActivity.this.getString(R.string.meteor_grading_programme_dialog_explanation), contentView);
                }
            });
            return;
        }
        Analytics.INSTANCE.trackEvent("AppPerformanceActivity", "Clicked monster", "show general info dialog", -1L);
        // General info dialog; pressing its button sets the flag that lets the onCreate dismiss
        // listener offer the grading dialog afterwards.
        MonsterBadgeController.getInstance().setListener(new DismissCallback() {
            @Override
            public final void onDismiss() {
                AppPerformanceActivity.this.infoDialog = MonsterDialog.getInstance();
                AppPerformanceActivity.this.infoDialog.setPrimaryButton(AppPerformanceActivity.this.getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Preferences.getInstance().markFlag("pref_monster_dialog_app_performance");
                        AppPerformanceActivity.this.infoDialog.dismiss();
                    }
                });
                AppPerformanceActivity.this.infoDialog.show(AppPerformanceActivity.this.getString(R.string.monster_dialog_appperformance_title), AppPerformanceActivity.this.getString(R.string.monster_dialog_appperformance_message));
            }
        });
    }

    // Shown after joining the grading programme; points at the grade button of the selected page when there is one.
    private void showGradeThisAppDialog() {
        Analytics.INSTANCE.trackEvent("AppPerformanceActivity", "Clicked monster", "show grade experience dialog", -1L);
        // Like onComplete, this installs a dismiss listener, so the dialog appears the next time
        // the badge is dismissed. Its button marks the grading dialog as seen.
        MonsterBadgeController.getInstance().setListener(new DismissCallback() {
            @Override
            public final void onDismiss() {
                AppPerformanceActivity.this.gradeDialog = MonsterDialog.getInstance();
                AppPerformanceActivity.this.gradeDialog.setPrimaryButton(AppPerformanceActivity.this.getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Preferences.getInstance();
                        Preferences.markFlag("pref_monster_dialog_grade_experience");
                        AppPerformanceActivity.this.gradeDialog.dismiss();
                    }
                });
                // When no fragment has attached, this listener shows no dialog.
                if (!AppPerformanceActivity.this.fragments.isEmpty()) {
                    Button button = null;
                    // Looks for the fragment whose app name equals selectedPageName; the first
                    // match wins.
                    for (AppPerformanceFragment appPerformanceFragment : AppPerformanceActivity.this.fragments) {
                        if (AppPerformanceActivity.this.selectedPageName != null && AppPerformanceActivity.this.selectedPageName.equals(appPerformanceFragment.appInfo.name)) {
                            button = appPerformanceFragment.gradeButton;
                            break;
                        }
                    }
                    // The tag carries the dialog title and text for the anchored form. Without a
                    // matching button the same text is shown as a plain dialog.
                    if (button != null) {
                        button.setTag(new DialogTag(AppPerformanceActivity.this.getString(R.string.grade_experience_grade_this_app), AppPerformanceActivity.this.getString(R.string.grade_experience_dialog_explanation)));
                        AppPerformanceActivity.this.gradeDialog.showAnchored(button);
                        return;
                    }
                    AppPerformanceActivity.this.gradeDialog.show(AppPerformanceActivity.this.getString(R.string.grade_experience_grade_this_app), AppPerformanceActivity.this.getString(R.string.grade_experience_dialog_explanation));
                }
            }
        });
    }

    /**
     * Reattaches the badge controller to this screen's root view on every resume and makes this
     * activity its completion callback, so onComplete is reached. rootView is set in onCreate, so
     * the null check only guards a resume before that.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.rootView != null) {
            this.dialogManager = MonsterBadgeController.getInstance();
            this.dialogManager.attach(this.rootView);
            this.dialogManager.completionCallback = this;
        }
    }

    /**
     * Called as fragments attach; contains() keeps a fragment from being listed twice if it
     * reattaches.
     */
    @Override
    public final void onFragmentAttached(Fragment fragment) {
        if ((fragment instanceof AppPerformanceFragment) && !this.fragments.contains(fragment)) {
            this.fragments.add((AppPerformanceFragment) fragment);
        }
    }

    /**
     * Builds a page fragment per app from the shared result and that app's requirements. The state
     * adapter can destroy and recreate fragments, which is why the activity collects them on
     * attach instead of keeping the ones built here.
     */
    private final class PerformancePagerAdapter extends FragmentStatePagerAdapter {
        public PerformancePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int i) {
            // Reads performances at creation time, so it must be loaded before the adapter is
            // asked for items; getCount keeps that from happening while it is null.
            return AppPerformanceFragment.newInstance(AppPerformanceActivity.this.measurements, AppPerformanceActivity.this.performances.get(i).requirements, i);
        }

        @Override
        public final int getCount() {
            if (AppPerformanceActivity.this.performances == null) {
                return 0;
            }
            return AppPerformanceActivity.this.performances.size();
        }
    }
}
