/*
 * Runs the interactive speed test screen in three stages: an intro where three circles converge on
 * a centered start button, a test card whose ping, download and upload circles, meteors and
 * progress bar follow the test's state, and a results view with a horizontal list of app
 * requirements. startResultsReveal may first show a data-usage dialog. Otherwise, 800 ms later, it
 * launches a SpeedTestRunner, sizes the circle scales, resets the card and begins the ping
 * animation. showTestState takes each TransferStats and state, stores them, switches visuals per
 * phase, and starts a handler loop that polls those stats every 1034 ms during download and
 * upload. Package-private static helpers take the fragment as an argument and forward to its
 * private members and fields.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.speedtest.SpeedTest;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;
import com.raltatia.datacollection.measurements.SpeedTestRunner;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.adapters.AppAdapter;
import meteor.test.and.grade.internet.connection.speed.animation.ViewMoveAnimator;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.FinishCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.FragmentCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.SpeedtestResultCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.monster.DialogTag;
import meteor.test.and.grade.internet.connection.speed.monster.DontShowAgainCheckbox;
import meteor.test.and.grade.internet.connection.speed.monster.LegendDialog;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.results.AppRanking;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;
import meteor.test.and.grade.internet.connection.speed.results.performance.Rating;
import meteor.test.and.grade.internet.connection.speed.results.performance.RatingRequirements;
import meteor.test.and.grade.internet.connection.speed.results.performance.Requirement;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.tasks.SpeedTestResultTask;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.Periods;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.utils.ViewUtils;

public final class SpeedTestFragment extends Fragment {
    /**
     * Id of the last test this screen treats as current. The list click handler compares it with
     * SpeedDatabase.getMaxId() and shows a snackbar instead of opening details unless they match.
     * It is static, so it is shared by all instances of the fragment, and it starts at -1.
     */
    static long lastTestTime = -1L;

    /**
     * Last rating and color computed by whichever of the ping, download or upload update methods
     * ran most recently; each of them overwrites both before tinting its views.
     */
    private Rating currentPerformance;
    private int currentColor;
    int indicatorIndex;
    MonsterDialog monsterDialog;
    private RatingRequirements performanceCalculator;

    private View fakeViewAnchor;
    private Circle introDownloadCircle, introUploadCircle, introPingCircle;
    Circle pingCircle, uploadCircle, downloadCircle;
    RelativeLayout cardLayout;
    RelativeLayout closeCardLayout;
    RelativeLayout resultHeaderLayout;
    RelativeLayout headerLayout;
    private LinearLayout refreshLayout;
    Meteor pingMeteor, downloadMeteor, uploadMeteor;
    Button retryButton;
    private Button addMoreButton;
    TextView connectionNameText;
    private TextView headerText;

    SmoothProgressBar progressBar;

    CircularTextView labelPing, labelDownload, labelUpload;

    AppAdapter resultsAdapter;
    public RecyclerView resultsRecyclerView;

    /**
     * Stats of the running test, stored by each call of showTestState. It stays null until the
     * first report, which onResume uses to decide whether there is a result to show; the progress
     * update methods read it on each tick.
     */
    TransferStats speedTest;

    private long testStartTime;
    public Button startButton;
    SpeedtestResultCallback speedTestListener;
    private FinishCallback testHost;
    /**
     * Phase last passed to showTestState. progressUpdater switches on it, so the loop samples
     * download during DL_RUNNING, upload during UL_RUNNING, and only reposts itself in any other
     * phase.
     */
    SpeedTest.State testState;
    private DisplayMetrics displayMetrics;
    /**
     * True until the first test starts. startResultsReveal then slides the card in and hides the
     * intro, while later runs instead push the previous results off to the right; resetFirstRun
     * sets it back.
     */
    boolean isFirstRun = true;
    private boolean isRtl = false;
    /**
     * Runner of the latest test, replaced on each runSpeedTest. loadTestResult hands it to
     * SpeedTestResultTask, so it must be set before results are loaded.
     */
    SpeedTestRunner speedTestRunner;

    /**
     * Horizontal offset applied by resetLayout as translationX to the retry and add-more buttons,
     * negative in left-to-right layouts and positive in right-to-left ones.
     */
    private float buttonRightMargin;
    /**
     * Screen size in pixels, used as the frame for the absolute positions in this class. Centering
     * uses integer division, so with a width of 1080 and a 300-pixel view the left edge lands at
     * 540 - 150 = 390.
     */
    int screenWidth;
    int screenHeight;
    int themeColor;
    private float marginBottom;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. Delayed UI work is
     * posted through it, which lets onDestroy and closeCard remove the progress loop with
     * removeCallbacks.
     */
    Handler handler = new Handler();
    /**
     * Scale limits filled by setupMaxValues from the overall requirements; the progress methods
     * pass the download and upload values to DimensionUtils.animateProgress as the full-circle
     * value.
     */
    private int poorPingValue;
    private int awesomePingValue;
    private int awesomeDownloadValue;
    private int awesomeUploadValue;
    /**
     * Kept so that state changes can cancel or end the ping value animation and the 10-second
     * progress bar animation when a phase ends early.
     */
    ValueAnimator pingAnimator;
    ObjectAnimator progressAnimator;

    /**
     * Creates the fragment with the section number stored in its arguments under the key "object";
     * nothing in this class reads it back.
     */
    public static SpeedTestFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt("object", sectionNumber);
        SpeedTestFragment fragment = new SpeedTestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Self-reposting poll loop. Each run samples download or upload depending on testState and
     * schedules itself again 1034 ms later in every phase, so it keeps running until
     * removeCallbacks(progressUpdater) is called. It is started in the DL_PREPARING branch of
     * showTestState and removed at JUST_COMPLETED, in closeCard and in onDestroy. Because
     * removeCallbacks drops every pending post of this Runnable, one removal stops the loop even
     * if it had been posted more than once.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            switch (testState) {
                case DL_RUNNING:
                    updateDownloadProgress();
                    break;
                case UL_RUNNING:
                    updateUploadProgress();
                    break;
                default:
                    break;
            }
            handler.postDelayed(progressUpdater, 1034L);
        }
    };

    /**
     * Animates the progress bar's "progress" property to 1000 over 10 seconds at a constant rate.
     * With a single target value, ObjectAnimator reads the start value from the bar, which the
     * callers reset to 0 first, so the bar gains 100 per second. The animator is kept in
     * progressAnimator so phase changes can cancel or end it.
     */
    private Runnable progressAnimationStarter = new Runnable() {
        @Override
        public void run() {
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000);
            progressAnimator.setDuration(10000L);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        }
    };

    /**
     * Set the first time the data-usage dialog is shown, so a given fragment instance offers it at
     * most once; later calls to startResultsReveal go straight to the test even if the conditions
     * still hold.
     */
    private boolean dataUsageDialogShown = false;

    /**
     * Package-private static bridges: each takes the fragment explicitly and forwards to a private
     * method or field, giving other classes in this package a way to reach them.
     */
    static void setUiEnabled(SpeedTestFragment fragment, boolean enabled) {
        fragment.setUiEnabledDuringTest(enabled);
    }

    static String connectionPrefix(SpeedTestFragment fragment, int type) {
        return fragment.getConnectionPrefix(type);
    }

    static void showLatency(SpeedTestFragment fragment, int value) {
        fragment.updatePingProgress(value);
    }

    /**
     * Re-arms the first-run path of startResultsReveal; the return value is true in every case.
     */
    static boolean resetFirstRun(SpeedTestFragment fragment) {
        fragment.isFirstRun = true;
        return true;
    }

    /**
     * Inflates the layout, binds the views and puts the screen into its pre-test state: retry
     * button invisible and not clickable, connection name transparent, close-card button disabled.
     * The context must implement FragmentCallback, since the cast throws ClassCastException
     * otherwise. SpeedtestResultCallback and FinishCallback are optional and are simply left null
     * when missing.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_speedtest, container, false);
        final FragmentCallback fragmentCallback = (FragmentCallback) getContext();
        fragmentCallback.onFragmentAttached(this);

        displayMetrics = new DisplayMetrics();
        // Display metrics are read before setupResultsList runs further down, because the adapter
        // is sized with displayMetrics.widthPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        isRtl = ViewUtils.isRtl(getContext());

        buttonRightMargin = getResources().getDimension(R.dimen.button_right_margin);
        marginBottom = getContext().getResources().getDimension(R.dimen.margin_bottom);

        startButton = (Button) rootView.findViewById(R.id.btStartTest);
        // The DialogTag carries the tip title and message for this button; it is the same tag type
        // that the inline dialog code in showAppPerformanceDialog reads from its anchor.
        startButton.setTag(new DialogTag(
                getString(R.string.monster_dialog_title_speedtest),
                getString(R.string.monster_dialog_message_speedtest)));
        startButton.setOnClickListener(new StartTestClickListener(this));

        fakeViewAnchor = rootView.findViewById(R.id.fakeViewToCalculatePositionToAnimateCircles);

        retryButton = (Button) rootView.findViewById(R.id.btStartTestAgain);
        // Alpha 0 alone would still accept taps, so the button is also disabled and made
        // unclickable; JUST_COMPLETED and closeCard turn it back on.
        retryButton.setAlpha(0);
        retryButton.setEnabled(false);
        retryButton.setClickable(false);

        retryButton.setOnClickListener(new RetryTestClickListener(this));

        resultsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        headerText = (TextView) rootView.findViewById(R.id.tvHeader);
        connectionNameText = (TextView) rootView.findViewById(R.id.tvConnectionName);
        connectionNameText.setAlpha(0);
        addMoreButton = (Button) rootView.findViewById(R.id.btAddMore);
        addMoreButton.setOnClickListener(new AddMoreAppsClickListener(this));

        pingCircle = (Circle) rootView.findViewById(R.id.circlePing);
        downloadCircle = (Circle) rootView.findViewById(R.id.circleDownload);
        uploadCircle = (Circle) rootView.findViewById(R.id.circleUpload);
        labelPing = (CircularTextView) rootView.findViewById(R.id.labelPing);
        labelDownload = (CircularTextView) rootView.findViewById(R.id.labelDownload);
        labelUpload = (CircularTextView) rootView.findViewById(R.id.labelUpload);
        introPingCircle = (Circle) rootView.findViewById(R.id.introCirclePing);
        introDownloadCircle = (Circle) rootView.findViewById(R.id.introCircleDownload);
        introUploadCircle = (Circle) rootView.findViewById(R.id.introCircleUpload);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.cardSpeedTest);
        closeCardLayout = (RelativeLayout) rootView.findViewById(R.id.rlButtonCloseCard);
        closeCardLayout.setEnabled(false);
        closeCardLayout.setOnClickListener(new CloseCardClickListener(this));

        resultHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.layoutResultHeader);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.layoutHeader);
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.layoutRefreshTest);
        pingMeteor = (Meteor) rootView.findViewById(R.id.pingMeteor);
        downloadMeteor = (Meteor) rootView.findViewById(R.id.downloadMeteor);
        uploadMeteor = (Meteor) rootView.findViewById(R.id.uploadMeteor);

        progressBar = (SmoothProgressBar) rootView.findViewById(R.id.pbSpeedTest);

        // Results scroll horizontally. setHasFixedSize below tells RecyclerView that adapter
        // changes do not change its own size, so it can skip a full relayout on each change.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalLayoutManager.scrollToPosition(0);
        resultsRecyclerView.setLayoutManager(horizontalLayoutManager);

        resultsRecyclerView.setHasFixedSize(true);

        // IntroLayoutListener is notified on global layout of the card, when view sizes exist. The
        // positioning code in this class divides widths and heights and would place views wrongly
        // with zero sizes.
        cardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new IntroLayoutListener(this));

        setupResultsList();
        resultsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        if (getContext() instanceof SpeedtestResultCallback) {
            speedTestListener = (SpeedtestResultCallback) getContext();
        }

        if (getContext() instanceof FinishCallback) {
            testHost = (FinishCallback) getContext();
        }

        // Both values must be set before any test: resetLayout paints with themeColor, and
        // setupMaxValues and the three update methods read thresholds and ratings from
        // performanceCalculator.
        themeColor = ThemeColors.INSTANCE.defaultColor;
        performanceCalculator = AppPerformanceConfig.getOverallRequirements(getContext());

        // Swipe paging follows the preference only when the host is MainActivity;
        // setUiEnabledDuringTest toggles it again around a test.
        boolean isSwipeEnabled = Preferences.getInstance().isSwipeTabsEnabled();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).setPagingEnabled(isSwipeEnabled);
        }

        return rootView;
    }

    /**
     * Rebuilds the adapter from the sorted rankings, skipping null rankings and rankings without
     * requirements. When fewer than six entries remain, a plain Object is appended as a trailing
     * extra item, so 3 apps give 4 items while 6 or more get no extra item. The click listener
     * captures the item list for bounds checks. Both listeners are reattached to the new adapter
     * on every call, which onActivityResult relies on.
     */
    private void setupResultsList() {
        final List<Object> items = new ArrayList<>();
        for (AppRanking ranking : AppPerformanceConfig.getSortedPerformances(getContext())) {
            AppRequirements appRequirements = ranking != null ? ranking.requirements : null;
            if (appRequirements != null) {
                items.add(appRequirements);
            }
        }
        if (items.size() < 6) {
            items.add(new Object());
        }

        resultsAdapter = new AppAdapter(items, getContext(), displayMetrics.widthPixels);
        resultsRecyclerView.setAdapter(resultsAdapter);

        resultsAdapter.itemClickListener = new AppAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View icon, View label, int position) {
                // Details open only while lastTestTime matches the newest database id; any other
                // value, including the initial -1, shows a snackbar and stops here.
                if (lastTestTime != SpeedDatabase.getInstance().getMaxId()) {
                    Snackbar snackbar = Snackbar.make(resultsRecyclerView, R.string.no_speed_test_results_in_history, Snackbar.LENGTH_LONG);
                    snackbar.show();
                    return;
                }

                Intent intent = new Intent(getContext(), AppPerformanceActivity.class);
                intent.putExtra("extra_item_nr", position);

                // Analytics fire only for real requirement entries inside the list bounds. The
                // trailing placeholder fails the instanceof check, yet the activity is still
                // started with its position.
                if (position >= 0 && position < items.size()) {
                    Object appRequirements = items.get(position);
                    if (appRequirements instanceof AppRequirements) {
                        Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked to view performance", ((AppRequirements) appRequirements).name, position);
                    }
                }

                // From API 21, the tapped icon and label get names unique to the position
                // (position 2 gives Icon_2 and Name_2) and are passed as shared elements to the
                // scene transition. Older devices start the activity without options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String iconElementName = "Icon_" + position;
                    String labelElementName = "Name_" + position;
                    icon.setTransitionName(iconElementName);
                    label.setTransitionName(labelElementName);

                    android.support.v4.util.Pair imagePair = android.support.v4.util.Pair.create(icon, icon.getTransitionName());
                    android.support.v4.util.Pair labelPair = android.support.v4.util.Pair.create(label, label.getTransitionName());
                    android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imagePair, labelPair);
                    SpeedTestFragment.this.startActivity(intent, options.toBundle());
                } else {
                    SpeedTestFragment.this.startActivity(intent, null);
                }
            }
        };

        resultsAdapter.addAppListener = new AppAdapter.AddAppListener() {
            @Override
            public void onAddAppClick() {
                Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked add more + button in list", "", -1L);
                Intent startIntent = new Intent(getContext(), AppChooserActivity.class);
                // Request code 0; onActivityResult does not look at the request code, only at the
                // result code.
                startActivityForResult(startIntent, 0);
            }
        };
    }

    /**
     * Rebuilds the list for any result, then picks the view state. Result 2 starts a new test
     * through startResultsReveal. Otherwise, performance values are marked visible when the
     * adapter holds a single item, or when the result is not 1 and the refresh row is hidden. In
     * the remaining cases the refresh row is shown, performance is hidden and the adapter is
     * redrawn. For example, result 1 with four items falls to the last branch, and so does result
     * 0 while the refresh row is already visible.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        setupResultsList();
        if (resultCode == 2) {
            startResultsReveal();
        } else if (resultsAdapter.getItemCount() == 1 || (resultCode != 1 && refreshLayout.getVisibility() != View.VISIBLE)) {
            resultsAdapter.performanceVisible = true;
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            resultsAdapter.performanceVisible = false;
            resultsAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offsets ping by (+d, -d), download by (+d, +d) and upload by (-d, +d) from their layout
     * spots, where d is the intro offset, and centers the start button. It then moves the circles
     * to the screen center: ping and download after 1000 ms, upload after 1200 ms. Does nothing
     * until DimensionUtils reports the fragment ready.
     */
    void startIntroAnimation() {
        if (!DimensionUtils.isFragmentReady(this)) {
            return;
        }
        int distance = DimensionUtils.getIntroOffset();
        setCirclePosition(introPingCircle, distance, -distance);
        setCirclePosition(introDownloadCircle, distance, distance);
        setCirclePosition(introUploadCircle, -distance, distance);

        startButton.setX(screenWidth / 2 - startButton.getWidth() / 2);
        startButton.setY(screenHeight / 2 - startButton.getHeight() / 2);

        animateCircleIn(introPingCircle, 1000);
        animateCircleIn(introDownloadCircle, 1000);
        animateCircleIn(introUploadCircle, 1200);
    }

    /**
     * Makes the circle fully opaque and offsets it from its layout position by translation, not by
     * absolute coordinates.
     */
    private static void setCirclePosition(Circle circle, float x, float y) {
        circle.setAlpha(1);
        circle.setTranslationX(x);
        circle.setTranslationY(y);
    }

    /**
     * Moves the circle to the centered position over 500 ms after the given delay, decelerating:
     * the platform's cubic deceleration curve on API 21 and later, the framework
     * DecelerateInterpolator before that.
     */
    private void animateCircleIn(Circle circle, int startDelay) {
        ViewMoveAnimator animator = new ViewMoveAnimator(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.decelerate_cubic);
        } else {
            animator.interpolator = new DecelerateInterpolator();
        }
        animator.animatePosition(circle, screenWidth / 2 - circle.getWidth() / 2, screenHeight / 2 - circle.getHeight() / 2, startDelay, 500);
    }

    /**
     * Refreshes the adapter with the latest stored result, but only once this fragment has
     * received test stats; before the first state report there is nothing of its own to show.
     */
    @Override
    public void onResume() {
        if (speedTest != null) {
            resultsAdapter.setPerformance(SpeedDatabase.getInstance().getLatest());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops the poll loop so it does not keep reposting itself to the handler after the fragment
     * is gone.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    /**
     * Returns the active network's type name for the analytics label. It returns an empty string
     * when the connectivity service is unavailable. It returns NONE when there is no active
     * network, or when getContext() yields null, which happens once the fragment is detached and
     * surfaces here as a NullPointerException.
     */
    private String getConnectionType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return "";
            }
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo == null) {
                return "NONE";
            }
            return netInfo.getTypeName();
        } catch (NullPointerException error) {
            ErrorLogger.logException(error);
            return "NONE";
        }
    }

    /**
     * Requires the host to be an AppCompatActivity; the title is skipped when it has no support
     * action bar.
     */
    private void setActionBarTitle(String title) {
        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Label put before the connection name: the localized Wi-Fi string plus ": " for TYPE_WIFI,
     * and empty for every mobile type and any other type. getString throws IllegalStateException
     * when the fragment is not attached; that is logged and turned into an empty prefix.
     */
    private String getConnectionPrefix(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return "";
            case ConnectivityManager.TYPE_WIFI:
                try {
                    return getString(R.string.connection_wifi) + ": ";
                } catch (IllegalStateException ise) {
                    ErrorLogger.logException(ise);
                    return "";
                }
            default:
                return "";
        }
    }

    /**
     * Animates alpha to the target with the given duration and delay. view.animate() returns the
     * view's shared ViewPropertyAnimator, so this duration and delay stay set for later animate()
     * calls on the same view that do not set their own.
     */
    private static void fadeView(View view, float alpha, int duration, int startDelay) {
        view.animate().alpha(alpha).setDuration(duration).setStartDelay(startDelay).start();
    }

    /**
     * Starts the 10-second progress bar animation 50 ms later. Removing a pending start first
     * means several calls inside that window yield one animator start.
     */
    void startProgressUpdates() {
        if (!DimensionUtils.isFragmentReady(this)) {
            return;
        }
        handler.removeCallbacks(progressAnimationStarter);
        handler.postDelayed(progressAnimationStarter, 50L);
    }

    /**
     * One download tick. It reads the trimmed download speed, clamps negatives to 0, fills the
     * download circle against awesomeDownloadValue, rates the speed on the DOWNLOAD metric, and
     * tints the circle, label, meteor and progress bar with the rating's color. Any exception is
     * logged and swallowed, so a bad sample cannot break out of the poll loop that calls this.
     */
    void updateDownloadProgress() {
        if (!DimensionUtils.isFragmentReady(this)) {
            return;
        }
        // The first tick that finds the stats not yet stale marks them stale; later ticks skip
        // this step.
        if (!speedTest.isStale()) {
            speedTest.markStale();
            new StringBuilder("speed: ").append(speedTest.getTrimmedDownloadSpeed());
        }

        try {
            long speed = speedTest.getTrimmedDownloadSpeed();
            if (speed < 0) {
                speed = 0;
            }

            DimensionUtils.animateProgress(Application.getAppContext(), downloadCircle, awesomeDownloadValue, speed);

            currentPerformance = performanceCalculator.getRatingFor(speed, Requirement.Metric.DOWNLOAD);
            currentColor = ThemeColors.INSTANCE.getColorForRating(currentPerformance);

            downloadCircle.animateColor(currentColor, 100);
            labelDownload.setPerformance(performanceCalculator.getRatingFor(speed, Requirement.Metric.DOWNLOAD));
            downloadMeteor.animateColor(currentColor);
            progressBar.setColorChangeAnimationDuration(900);
            progressBar.animateColor(currentColor);
        } catch (Exception error) {
            ErrorLogger.logException(error);
        }
    }

    /**
     * Upload counterpart of updateDownloadProgress: it reads the untrimmed upload speed and scales
     * against awesomeUploadValue on the UPLOAD metric. Only Resources.NotFoundException and
     * NullPointerException are caught here; other exceptions reach the caller.
     */
    void updateUploadProgress() {
        if (!DimensionUtils.isFragmentReady(this)) {
            return;
        }
        if (!speedTest.isDirty()) {
            speedTest.markDirty();
        }
        try {
            long speed = speedTest.getUploadSpeed();
            if (speed < 0) {
                speed = 0;
            }

            DimensionUtils.animateProgress(Application.getAppContext(), uploadCircle, awesomeUploadValue, speed);

            currentPerformance = performanceCalculator.getRatingFor(speed, Requirement.Metric.UPLOAD);
            currentColor = ThemeColors.INSTANCE.getColorForRating(currentPerformance);

            uploadCircle.animateColor(currentColor, 100);
            labelUpload.setPerformance(performanceCalculator.getRatingFor(speed, Requirement.Metric.UPLOAD));
            uploadMeteor.animateColor(currentColor);
            progressBar.setColorChangeAnimationDuration(900);
            progressBar.animateColor(currentColor);
        } catch (Resources.NotFoundException rnfe) {
            ErrorLogger.logException(rnfe);
        } catch (NullPointerException npe) {
            ErrorLogger.logException(npe);
        }
    }

    /**
     * Shows a latency value: animates the ping circle to it, rates it on the LATENCY metric, and
     * tints circle, label and meteor with 30 ms color changes. The ping phase runs the progress
     * bar indeterminate, so the tint goes on its indeterminate drawable with SRC_ATOP, which keeps
     * the drawable's shape and replaces its color.
     */
    private void updatePingProgress(int value) {
        if (!DimensionUtils.isFragmentReady(this)) {
            return;
        }
        try {
            pingCircle.animateValue((float) value);
            pingCircle.setColorChangeAnimationTime(30);

            currentPerformance = performanceCalculator.getRatingFor(value, Requirement.Metric.LATENCY);
            currentColor = ThemeColors.INSTANCE.getColorForRating(currentPerformance);

            pingCircle.animateColor(currentColor);

            labelPing.setPerformance(performanceCalculator.getRatingFor(value, Requirement.Metric.LATENCY));
            pingMeteor.setColorAnimationTime(30);
            pingMeteor.animateColor(currentColor);

            progressBar.setColorChangeAnimationDuration(30);
            progressBar.getIndeterminateDrawable().setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Resources.NotFoundException rnfe) {
            ErrorLogger.logException(rnfe);
        } catch (NullPointerException npe) {
            ErrorLogger.logException(npe);
        }
    }

    /**
     * Starts a test unless the data-usage dialog takes precedence. The dialog wins only when all
     * of these hold: this instance has not shown it yet, its preference flag is unset, at least
     * five tests are stored for the last hour, and DimensionUtils reports that a warning is
     * needed. For example, the sixth attempt within an hour shows the dialog and returns without
     * testing. The two button listeners, which receive the don't-show-again checkbox, then decide
     * what follows.
     */
    public void startResultsReveal() {
        if (!dataUsageDialogShown && !Preferences.getInstance().isFlagSet("pref_monster_dialog_data_usage") && (SpeedDatabase.getInstance().getByPeriod(Periods.TimeRange.HOUR).size() >= 5 && DimensionUtils.isDataUsageWarningNeeded(getContext()))) {
            dataUsageDialogShown = true;
            monsterDialog = MonsterDialog.getInstance();

            final DontShowAgainCheckbox dontShowAgain = new DontShowAgainCheckbox();
            final CheckBox checkBox = (CheckBox) dontShowAgain.view.findViewById(R.id.cbDontShowAgain);

            monsterDialog.setPrimaryButton(getResources().getString(R.string.got_it), new DataUsageGotItClickListener(this, checkBox));
            monsterDialog.setSecondaryButton(getString(R.string.data_usage_button_secondary), new DataUsageCheckClickListener(this, checkBox));

            monsterDialog.showWithExtension(getString(R.string.data_usage_title), getString(R.string.data_usage_explanation), dontShowAgain.view);
            return;
        }

        // The badge is hidden 300 ms later; a null controller is skipped.
        final MonsterBadgeController badgeController = MonsterBadgeController.getInstance();
        if (badgeController != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    badgeController.hideBadge();
                }
            }, 300L);
        }

        // Locks tabs, paging and drawer and keeps the screen on for the length of the test;
        // JUST_COMPLETED undoes both.
        setUiEnabledDuringTest(false);
        setKeepScreenOn(true);
        retryButton.setEnabled(false);
        retryButton.setClickable(false);

        // First run: hides the start button and intro circles and slides the card to translationY
        // 0 over 800 ms.
        if (isFirstRun) {
            isFirstRun = false;
            startButton.setVisibility(View.GONE);

            introPingCircle.setAlpha(0);
            introDownloadCircle.setAlpha(0);
            introUploadCircle.setAlpha(0);

            cardLayout.setVisibility(View.VISIBLE);
            cardLayout.animate().translationY(0).setDuration(800).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            }).start();

        } else {
            // Later runs push the previous results right, by one screen width or to the right
            // edge, with staggered delays. The header row and buttons fade out while the list dims
            // to 0.2. The longest move ends 520 ms in (20 ms delay plus 500 ms), before the 800 ms
            // callback below resets positions.
            ViewMoveAnimator animator = new ViewMoveAnimator(getContext());
            Interpolator easeInOut = new AccelerateDecelerateInterpolator();
            Interpolator easeOut = new DecelerateInterpolator();

            int pixels = screenWidth;
            animator.animatePosition(pingCircle, pixels, pingCircle.getY(), 20, 100, null, easeInOut);
            animator.animatePosition(uploadCircle, uploadCircle.getX() + pixels, uploadCircle.getY(), 120, 200, null, easeInOut);
            animator.animatePosition(downloadCircle, screenWidth - 10, downloadCircle.getY(), 220, 300, null, easeOut);
            animator.animatePosition(resultsRecyclerView, resultsRecyclerView.getX() + pixels, resultsRecyclerView.getY(), 20, 500, null, easeInOut);
            animator.animatePosition(refreshLayout, refreshLayout.getX() + pixels, refreshLayout.getY(), 20, 500, null, easeInOut);
            animator.animatePosition(headerText, 150, headerText.getY(), 20, 360, null, easeOut);
            animator.animatePosition(addMoreButton, screenWidth - addMoreButton.getWidth() / 2, addMoreButton.getY(), 20, 360, null, easeOut);
            animator.animatePosition(connectionNameText, 150, connectionNameText.getY(), 20, 360, null, easeOut);
            animator.animatePosition(retryButton, screenWidth - retryButton.getWidth() / 2, retryButton.getY(), 20, 360, null, easeOut);
            fadeView(headerText, 0, 360, 20);
            fadeView(addMoreButton, 0, 360, 20);
            fadeView(headerLayout, 0, 360, 20);
            fadeView(connectionNameText, 0, 360, 20);
            fadeView(retryButton, 0, 360, 20);
            fadeView(resultsRecyclerView, 0.2f, 500, 20);
        }

        // After 800 ms, matching the card slide, the test is launched, scale limits are set, the
        // card is reset and the ping animation starts. setupMaxValues fills the limits that the
        // progress methods scale against.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runSpeedTest();
                setupMaxValues();
                resetLayout();
                startPingAnimation();
            }
        }, 800L);
    }

    /**
     * Moves the circle vertically to line up with the anchor view inside the result header,
     * keeping its x, over 600 ms after the delay. The target is header height + anchor height / 2
     * - anchor y - circle height / 4, clamped to no less than the header height. With header 200,
     * anchor height 100 at y 40 and circle height 160, the raw value 170 is raised to 200.
     */
    void moveCircleToResult(Circle circle, int delay) {
        ViewMoveAnimator animator = new ViewMoveAnimator(getContext());
        final float desiredY = resultHeaderLayout.getHeight() + fakeViewAnchor.getHeight() / 2.0f - fakeViewAnchor.getY() - circle.getHeight() / 4.0f;
        float newY = desiredY;
        if (desiredY < resultHeaderLayout.getHeight()) {
            newY = resultHeaderLayout.getHeight();
        }
        animator.animatePosition(circle, circle.getX(), newY, delay, 600);
    }

    /**
     * Returns a circle and its label to the start of a run: value 0, hidden, horizontally centered
     * and theme colored, with the label rated POOR. The circle's top sits at screenHeight minus
     * circle height, label height and 1.5 bottom margins, e.g. 1920 - 300 - 60 - 60 = 1500 with a
     * 40-pixel margin.
     */
    private void resetCircle(Circle circle, CircularTextView label) {
        float centerX = screenWidth / 2 - (circle.getWidth() / 2);

        circle.setValue(0);
        circle.setAlpha(0);
        circle.setX(centerX);
        circle.setY(screenHeight - (circle.getHeight() / 1) - (label.getHeight()) - marginBottom * 1.5f);
        circle.setColor(themeColor);
        label.setAlpha(0);
        label.setX(screenWidth / 2 - (label.getWidth() / 2));
        label.setPerformance(Rating.POOR);
    }

    /**
     * Hides the meteor and paints it and its gradient in the theme color. It sets its value to 1,
     * the max setupMaxValues gives each meteor, and restarts it with stop then start.
     */
    private void resetMeteor(Meteor meteor) {
        meteor.setAlpha(0);
        meteor.setColor(themeColor);
        meteor.setGradientColor(themeColor);
        meteor.setValue(1);
        meteor.stop();
        meteor.start();
    }

    /**
     * Puts the card views in their pre-run positions. startResultsReveal calls it 800 ms after the
     * test begins, and closeCard calls it when the card is dismissed.
     */
    void resetLayout() {
        if (!DimensionUtils.isFragmentReady(this)) {
            return;
        }
        setActionBarTitle(getString(R.string.app_name));

        resetCircle(pingCircle, labelPing);
        resetCircle(downloadCircle, labelDownload);
        resetCircle(uploadCircle, labelUpload);

        // setX sets translationX to x minus the layout left, so startPingAnimation's later
        // translationX of 30 dp moves the meteor from the right edge back to its layout spot plus
        // 30 dp. The same applies vertically to the download meteor, which DL_PREPARING animates
        // to translationY -50, and to the upload meteor, animated to translationY 0 at UL_STARTED.
        resetMeteor(pingMeteor);
        pingMeteor.setX(screenWidth);
        pingMeteor.setY(screenHeight / 3);

        resetMeteor(downloadMeteor);
        downloadMeteor.setY(-300); // should be off-screen

        resetMeteor(uploadMeteor);
        uploadMeteor.setY(screenHeight - uploadMeteor.getHeight());

        // The bar is made visible but transparent; startPingAnimation raises its alpha to 1 when
        // the ping phase starts.
        progressBar.setProgress(0);
        progressBar.setAlpha(0);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setColor(themeColor);

        resultHeaderLayout.setAlpha(0);

        int sideMarginPixels = DimensionUtils.dpToPx(getContext(), 20);

        // In right-to-left layouts the start x is mirrored inside the result header as header
        // width - view width - margin, e.g. 1080 - 400 - 60 = 620 with a 20 dp margin at 3x
        // density.
        int connectionNameStartX = sideMarginPixels;
        if (isRtl) {
            connectionNameStartX = resultHeaderLayout.getWidth() - connectionNameText.getWidth() - connectionNameStartX;
        }
        connectionNameText.setX(connectionNameStartX);

        connectionNameText.setAlpha(1);
        retryButton.setTranslationX(isRtl ? buttonRightMargin : -buttonRightMargin);
        retryButton.setAlpha(1);
        retryButton.setEnabled(false);
        retryButton.setClickable(false);

        // The header row and results list wait off the right edge, invisible, until JUST_COMPLETED
        // brings them back.
        headerLayout.setAlpha(0);
        headerLayout.setX(screenWidth);

        resultsRecyclerView.setAlpha(0);
        resultsRecyclerView.setX(screenWidth);
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setTranslationX(0);

        int headerTextStartX = sideMarginPixels;
        if (isRtl) {
            headerTextStartX = resultHeaderLayout.getWidth() - headerText.getWidth() - headerTextStartX;
        }

        headerText.setX(headerTextStartX);
        headerText.setAlpha(1);

        addMoreButton.setTranslationX(isRtl ? buttonRightMargin : -buttonRightMargin);
        addMoreButton.setAlpha(1);
    }

    /**
     * Shows nothing at once: it registers a dismiss callback with the badge controller, and when
     * that fires it builds the start-test tip anchored to the start button. Got it marks the tip
     * as seen. Unless showGotItOnly is true, there is also a skip button that marks it seen and
     * turns tips off.
     */
    public void showStartTestDialog(final boolean showGotItOnly) {
        if (!DimensionUtils.isFragmentReady(this)) {
            return;
        }
        MonsterBadgeController.getInstance().setListener(new DismissCallback() {
            public void onDismiss() {
                monsterDialog = MonsterDialog.getInstance();
                monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monsterDialog.dismiss();
                        Preferences.getInstance().markFlag("pref_monster_dialog_run_speedtest");
                    }
                });

                if (!showGotItOnly) {
                    monsterDialog.setSecondaryButton(getString(R.string.skip), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Preferences.getInstance().markFlag("pref_monster_dialog_run_speedtest");
                            Preferences.getInstance().disableMonsterTips();
                            Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Monster auto tips turned off", "Start test dialog", -1L);
                            monsterDialog.dismiss();
                        }
                    });
                }
                monsterDialog.showAnchored(startButton);
            }
        });
    }

    /**
     * Registers the app-performance tip to show on the badge controller's dismiss callback,
     * installing the got-it button first. The tip is laid out only when the results list is fully
     * opaque, the dialog host is ready, tips are enabled and the dialog view exists. The legend is
     * added as the dialog's extension, and the title and message come from the DialogTag set on
     * the list.
     */
    public void showAppPerformanceDialog() {
        if (!DimensionUtils.isFragmentReady(this)) {
            return;
        }
        MonsterBadgeController.getInstance().setListener(new DismissCallback() {
            public void onDismiss() {
                monsterDialog = MonsterDialog.getInstance();
                monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monsterDialog.dismiss();
                        Preferences.getInstance().markFlag("pref_monster_dialog_apps");
                        if (Preferences.getInstance().canShowMonsterTips()) {
                            Preferences.getInstance().disableMonsterTips();
                        }
                    }
                });

                if (resultsRecyclerView == null || resultsRecyclerView.getAlpha() != 1) {
                    return;
                }
                resultsRecyclerView.setTag(new DialogTag(
                        getString(R.string.monster_dialog_app_performance_title),
                        getString(R.string.monster_dialog_app_performance_message)));

                // Show the dialog anchored to the results list, with the legend as its extension
                MonsterDialog dialog = monsterDialog;
                View anchor = resultsRecyclerView;
                View[] extensions = {new LegendDialog().view};
                if (!dialog.host.ready) {
                    return;
                }
                if (anchor != null && Preferences.getInstance().isMonsterEnabled()) {
                    if (dialog.dialogView == null) {
                        return;
                    }
                    dialog.clearExtensions();
                    dialog.extensionLayout = (LinearLayout) dialog.dialogView.findViewById(R.id.layoutExtension);
                    // Adds the single legend view to both the extension list and the extension
                    // layout, skipping it if null.
                    for (int index = 0; index <= 0; index++) {
                        if (extensions[index] != null) {
                            dialog.extensionViews.add(extensions[index]);
                            dialog.extensionLayout.addView(extensions[index]);
                        }
                    }
                    Object tag = anchor.getTag();
                    if (tag == null || !(tag instanceof DialogTag)) {
                        return;
                    }
                    dialog.dialogView.setVisibility(View.VISIBLE);
                    dialog.anchorView = anchor;
                    DialogTag dialogTag = (DialogTag) tag;
                    dialog.title = dialogTag.title;
                    dialog.message = dialogTag.message;
                    dialog.layoutAndShow();
                }
            }
        });
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the host window; nothing happens without an activity
     * or window.
     */
    private void setKeepScreenOn(boolean keepOn) {
        Activity activity = getActivity();
        if (activity != null) {
            Window w = activity.getWindow();
            if (w != null) {
                if (keepOn) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    /**
     * If the fragment is not ready yet, schedules a StartTestRunnable one second later on a new
     * Handler bound to the calling thread's looper, instead of acting now.
     */
    public void requestStartTest() {
        if (!DimensionUtils.isFragmentReady(this)) {
            new Handler().postDelayed(new StartTestRunnable(this), 1000L);
            return;
        }
        handleStartTest();
    }

    /**
     * Starts no test; it chooses which tip to offer from what is on screen. With the start button
     * visible, an unseen start-test tip is shown when tips are allowed, otherwise the badge count
     * is shown; with the results list fully opaque, the same applies to the apps tip. Anywhere
     * else, as during a run, only a got-it button that dismisses the dialog is installed. If the
     * relevant tip was already seen, nothing happens.
     */
    void handleStartTest() {
        if (startButton.getVisibility() == View.VISIBLE) {
            if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_run_speedtest")) {
                if (Preferences.getInstance().canShowMonsterTips()) {
                    showStartTestDialog(false);
                    return;
                }
                MonsterBadgeController.getInstance().showCount();
                return;
            }
        } else if (resultsRecyclerView != null && resultsRecyclerView.getAlpha() == 1) {
            if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_apps")) {
                if (Preferences.getInstance().canShowMonsterTips()) {
                    showAppPerformanceDialog();
                    return;
                }
                MonsterBadgeController.getInstance().showCount();
                return;
            }
        } else {
            MonsterDialog.getInstance().setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonsterDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Fades the view to alpha 0 over 100 ms with no delay; the state handlers use it to hide a
     * meteor when its phase ends or fails.
     */
    private static void fadeInView(View view) {
        fadeView(view, 0, 100, 0);
    }

    /**
     * Locks or unlocks navigation while a test runs, only when hosted by MainActivity. Each tab in
     * the TabLayout's first child strip is made clickable or not, with matching text colors.
     * Paging follows only when swipe tabs are enabled in preferences.
     */
    private void setUiEnabledDuringTest(boolean shouldBeEnabled) {
        @SuppressWarnings("ConstantConditions")
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.tabs != null) {
                TabLayout tabs = mainActivity.tabs;
                LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);
                if (tabStrip != null) {
                    tabStrip.setEnabled(shouldBeEnabled);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabToDisable = tabStrip.getChildAt(i);
                        if (tabToDisable != null) {
                            tabToDisable.setClickable(shouldBeEnabled);
                            if (shouldBeEnabled) {
                                mainActivity.tabs.setTabTextColors(android.support.v4.content.ContextCompat.getColor(mainActivity, R.color.gray), android.support.v4.content.ContextCompat.getColor(mainActivity, R.color.white));
                            } else {
                                mainActivity.tabs.setTabTextColors(android.support.v4.content.ContextCompat.getColor(mainActivity, R.color.disabled_component_during_speedtest), android.support.v4.content.ContextCompat.getColor(mainActivity, R.color.white));
                            }
                        }
                    }
                }
            }
            if (Preferences.getInstance().isSwipeTabsEnabled()) {
                mainActivity.setPagingEnabled(shouldBeEnabled);
            }
        }

        @SuppressWarnings("ConstantConditions")
        FragmentActivity mainActivity = getActivity();
        if (mainActivity != null && mainActivity instanceof MainActivity) {
            MainActivity drawerActivity = (MainActivity) mainActivity;
            // The compound condition is true exactly when drawerEnabled differs from
            // shouldBeEnabled: with drawerEnabled true and shouldBeEnabled false both halves hold,
            // while equal values fail one half. The icon is swapped only on that change.
            if (drawerActivity.drawerLayout != null && (!drawerActivity.drawerEnabled || !shouldBeEnabled) && (drawerActivity.drawerEnabled || shouldBeEnabled)) {
                drawerActivity.drawerEnabled = shouldBeEnabled;
                drawerActivity.toolbar.setNavigationIcon(drawerActivity.drawerEnabled ? R.drawable.ic_menu_white_36dp
                        : R.drawable.ic_menu_light_blue_36dp);
            }
            // Drawer swiping is toggled only when the swipe-drawer preference is on.
            if (Preferences.getInstance().isSwipeDrawerEnabled()) {
                drawerActivity.setDrawerEnabled(shouldBeEnabled);
            }
        }
    }

    /**
     * Aborts a run and returns to the intro. It stops the test, hides the upload meteor and
     * progress bar, removes the poll loop, ends the progress animation, resets the card and
     * re-enables retry. The card then slides down by a screen height over 400 ms while the intro
     * replays, and a ShowStartButtonRunnable is posted for one second later.
     */
    static void closeCard(SpeedTestFragment fragment) {
        SpeedTest.stop();
        fadeInView(fragment.uploadMeteor);
        fragment.progressBar.setAlpha(0);
        fragment.handler.removeCallbacks(fragment.progressUpdater);
        if (fragment.progressAnimator != null && fragment.progressAnimator.isRunning()) {
            fragment.progressAnimator.end();
        }
        fragment.resetLayout();
        fragment.retryButton.setEnabled(true);
        fragment.retryButton.setClickable(true);
        fragment.cardLayout.animate().translationY(fragment.screenHeight).setDuration(400L).start();
        fragment.startIntroAnimation();
        fragment.handler.postDelayed(new ShowStartButtonRunnable(fragment), 1000L);
        fragment.closeCardLayout.setAlpha(0);
        fragment.closeCardLayout.setEnabled(false);
        fragment.setActionBarTitle(fragment.getString(R.string.app_name));
    }

    /**
     * Stores the stats and state first, so the poll loop and update methods see the newest ones,
     * then adjusts the card for the phase. Failed phases mostly just hide that phase's meteor.
     * NOT_STARTED, PRE_TEST_RUNNING and UL_RUNNING change nothing here, the last because the poll
     * loop already samples upload.
     */
    static void showTestState(SpeedTestFragment fragment, TransferStats speedTest, SpeedTest.State state) {
        fragment.speedTest = speedTest;
        fragment.testState = state;
        switch (state) {
            case NOT_STARTED:
                return;
            case PRE_TEST_RUNNING:
                return;
            case PING_RUNNING:
                if (state.isFailed()) {
                    fadeInView(fragment.pingMeteor);
                    return;
                }
                break;
            case DL_PREPARING:
                // The final ping is the minimum median latency from the stats, shown before the
                // download phase begins.
                fragment.updatePingProgress(fragment.speedTest.getMinMedianLatency());
                if (state.isFailed()) {
                    fadeInView(fragment.downloadMeteor);
                }
                // Switch to download: stop the ping visuals and slide the ping circle and label to
                // x = W - W/5 - w/2 (764 with W 1080 and w 200). Then start the poll loop, bring
                // in the download meteor, circle and label, and restart the progress bar in
                // determinate mode from 0, since the ping phase left it indeterminate.
                if (!state.isFailed()) {
                    if (DimensionUtils.isFragmentReady(fragment)) {
                        fragment.pingMeteor.stop();
                        fragment.downloadMeteor.start();
                        if (fragment.pingAnimator != null && fragment.pingAnimator.isRunning()) {
                            fragment.pingAnimator.cancel();
                        }
                        if (fragment.progressAnimator != null && fragment.progressAnimator.isRunning()) {
                            fragment.progressAnimator.cancel();
                        }
                        fragment.pingCircle.animate().x(fragment.screenWidth - fragment.screenWidth / 5 - fragment.pingCircle.getWidth() / 2).setDuration(500L).start();
                        fragment.labelPing.animate().x(fragment.screenWidth - fragment.screenWidth / 5 - fragment.labelPing.getWidth() / 2).setDuration(500L).start();
                        fragment.setActionBarTitle(fragment.getString(R.string.testing_download));
                        // This is the only place in the class where the poll loop is started; it
                        // then runs through both the download and upload phases.
                        fragment.handler.post(fragment.progressUpdater);
                        fadeInView(fragment.pingMeteor);
                        fadeView(fragment.downloadMeteor, 1.0f, 300, 0);
                        fragment.downloadMeteor.animate().translationY(-50.0f).setDuration(900L)
                                .setInterpolator(new DecelerateInterpolator()).start();
                        fadeView(fragment.downloadCircle, 1.0f, 300, 0);
                        fadeView(fragment.labelDownload, 1.0f, 300, 0);
                        fragment.progressBar.setIndeterminate(false);
                        fragment.progressBar.setProgress(0);
                        fragment.progressBar.setColor(fragment.themeColor);
                        fragment.startProgressUpdates();
                    }
                    return;
                }
                break;
            case DL_STARTED:
                fragment.updatePingProgress(fragment.speedTest.getMinMedianLatency());
                return;
            case DL_RUNNING:
                if (state.isFailed()) {
                    fadeInView(fragment.downloadMeteor);
                    return;
                }
                break;
            case UL_PREPARING:
                // Last download sample before upload preparation; a failed upload shows a short
                // toast.
                fragment.updateDownloadProgress();
                if (state.isFailed()) {
                    Toast.makeText(fragment.getContext(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
                    fadeInView(fragment.uploadMeteor);
                    return;
                }
                break;
            // When not failed, switches to upload: stops the download meteor and starts the upload
            // one. It moves the download circle and label to x = W/5 - w/2 (116 with W 1080 and w
            // 200), mirroring the ping circle on the right, then shows the upload circle and label
            // and restarts the progress bar.
            case UL_STARTED:
                if (state.isFailed()) {
                    fadeInView(fragment.uploadMeteor);
                    return;
                }
                if (DimensionUtils.isFragmentReady(fragment)) {
                    fragment.downloadMeteor.stop();
                    fragment.uploadMeteor.start();
                    fragment.setActionBarTitle(fragment.getString(R.string.testing_upload));
                    fadeInView(fragment.downloadMeteor);
                    fadeView(fragment.uploadMeteor, 1.0f, 300, 0);
                    fragment.uploadMeteor.animate().translationY(0.0f).setDuration(900L).setInterpolator(new DecelerateInterpolator())
                            .start();
                    fragment.downloadCircle.animate().x(fragment.screenWidth / 5 - fragment.downloadCircle.getWidth() / 2).setDuration(500L).start();
                    fragment.labelDownload.animate().x(fragment.screenWidth / 5 - fragment.labelDownload.getWidth() / 2).setDuration(500L).start();
                    fadeView(fragment.uploadCircle, 1.0f, 300, 0);
                    fadeView(fragment.labelUpload, 1.0f, 300, 0);
                    if (fragment.progressAnimator != null && fragment.progressAnimator.isRunning()) {
                        fragment.progressAnimator.cancel();
                    }
                    fragment.progressBar.setColor(fragment.themeColor);
                    fragment.progressBar.setIndeterminate(false);
                    fragment.progressBar.setProgress(0);
                    fragment.startProgressUpdates();
                }
                return;
            case UL_RUNNING:
                return;
            // Final upload sample, then the results layout. The loop and animators stop and the
            // bar is removed; circles rise to the header staggered at 0, 200 and 400 ms; headers
            // fade in after 300 ms and the list slides in after 700 ms. Navigation, badge and
            // screen timeout are restored.
            case JUST_COMPLETED:
                fragment.updateUploadProgress();
                if (DimensionUtils.isFragmentReady(fragment)) {
                    fragment.setActionBarTitle(fragment.getString(R.string.speed_test_results));
                    fadeInView(fragment.uploadMeteor);
                    fragment.progressBar.setAlpha(0);
                    fragment.retryButton.setEnabled(true);
                    fragment.retryButton.setClickable(true);
                    fragment.handler.removeCallbacks(fragment.progressUpdater);
                    if (fragment.progressAnimator != null && fragment.progressAnimator.isRunning()) {
                        fragment.progressAnimator.end();
                    }
                    fragment.pingMeteor.stop();
                    fragment.downloadMeteor.stop();
                    fragment.uploadMeteor.stop();
                    fragment.progressBar.setVisibility(View.GONE);
                    fragment.moveCircleToResult(fragment.pingCircle, 0);
                    fragment.moveCircleToResult(fragment.uploadCircle, 200);
                    fragment.moveCircleToResult(fragment.downloadCircle, 400);
                    fragment.resultHeaderLayout.animate().alpha(1.0f).setDuration(600L).setStartDelay(300L).start();
                    fragment.headerLayout.setX(0);
                    fragment.headerLayout.animate().alpha(1.0f).setDuration(600L).setStartDelay(300L).start();
                    fragment.resultsRecyclerView.animate().alpha(1.0f).setInterpolator(new DecelerateInterpolator()).translationX(0.0f)
                            .setDuration(750L).setStartDelay(700L).start();
                    fadeView(fragment.labelPing, 0, 50, 0);
                    fadeView(fragment.labelDownload, 0, 50, 0);
                    fadeView(fragment.labelUpload, 0, 50, 0);
                    fragment.setUiEnabledDuringTest(true);
                    MonsterBadgeController badgeController = MonsterBadgeController.getInstance();
                    if (badgeController != null) {
                        badgeController.showBadge();
                    }
                    fragment.setKeepScreenOn(false);
                }
                return;
            default:
                break;
        }
    }

    /**
     * Loads the finished result in a SpeedTestResultTask built from the latest runner and a
     * TestResultCallback for this fragment, only when the fragment is ready.
     */
    static void loadTestResult(SpeedTestFragment fragment) {
        if (DimensionUtils.isFragmentReady(fragment)) {
            new SpeedTestResultTask(fragment.speedTestRunner, new TestResultCallback(fragment)).execute(new Void[0]);
        }
    }

    /**
     * Starts one measurement. It falls back to the application context when AppContext.context is
     * null and logs the connection type. It then builds a manual SPEED config stamped with the
     * start time, with a TestStateCallback for state reports, and runs a fresh runner with a
     * completion listener. testHost is told right after run returns, not from the completion
     * listener.
     */
    private void runSpeedTest() {
        if (AppContext.context == null) {
            AppContext.context = Application.getAppContext();
        }
        Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Run Speedtest", getConnectionType(), -1L);
        MeasurementConfig runConfig = new MeasurementConfig("manual", ColumnMarkers.MeasurementType.SPEED, null, true);

        testStartTime = System.currentTimeMillis();

        runConfig.setTimestamp(testStartTime);
        runConfig.setCallback(new TestStateCallback(this));

        speedTestRunner = new SpeedTestRunner();
        speedTestRunner.setCompletionListener(new TestCompletionListener(this));
        speedTestRunner.run(runConfig);
        if (testHost != null) {
            testHost.onSpeedtestFinished();
        }
    }

    /**
     * Sets scales from the overall requirements. The ping circle spans poor minus awesome max
     * latency, e.g. 150 - 30 = 120, with the awesome value as its offset. Download and upload use
     * the awesome minimums divided by 1000 as long values and then cast, so 25500 becomes 25. Each
     * meteor gets a max of 1.
     */
    private void setupMaxValues() {
        if (DimensionUtils.isFragmentReady(this)) {
            pingMeteor.setMaxValue(1);
            poorPingValue = (int) performanceCalculator.getRequirement(Rating.POOR).maxLatency;
            awesomePingValue = (int) performanceCalculator.getRequirement(Rating.AWESOME).maxLatency;
            pingCircle.setMaxValue(poorPingValue - awesomePingValue);
            pingCircle.setMaxAwesomePingValue(awesomePingValue);

            awesomeDownloadValue = (int) (performanceCalculator.getRequirement(Rating.AWESOME).minDownload / 1000L);
            downloadMeteor.setMaxValue(1);
            downloadCircle.setMaxValue(awesomeDownloadValue);

            awesomeUploadValue = (int) (performanceCalculator.getRequirement(Rating.AWESOME).minUpload / 1000L);
            uploadMeteor.setMaxValue(1);
            uploadCircle.setMaxValue(awesomeUploadValue);
        }
    }

    /**
     * Starts the ping phase: sets the title, shows the ping circle and label, starts the meteor,
     * fades it in and slides it 30 dp, and shows the progress bar indeterminate in the theme
     * color. A ValueAnimator then runs 1 to 30 over 2800 ms at a linear rate, delivering each
     * frame to a LatencyTickListener that shares one ProgressTicker. The DL_PREPARING branch
     * cancels it if it is still running.
     */
    private void startPingAnimation() {
        if (DimensionUtils.isFragmentReady(this)) {
            setActionBarTitle(getString(R.string.testing_ping));
            pingCircle.setAlpha(1);
            labelPing.setAlpha(1);
            pingMeteor.start();
            fadeView(pingMeteor, 1.0f, 300, 0);
            pingMeteor.animate().translationX(DimensionUtils.dpToPx(getContext(), 30))
                    .setDuration(900L).setInterpolator(new DecelerateInterpolator()).start();
            progressBar.setAlpha(1);
            progressBar.setColor(themeColor);
            progressBar.setProgress(0);
            progressBar.setIndeterminate(true);
            progressBar.setProgress(2000);
            if (DimensionUtils.isFragmentReady(this)) {
                pingAnimator = ValueAnimator.ofInt(1, 30);
                DimensionUtils.ProgressTicker animationState = new DimensionUtils.ProgressTicker();
                pingAnimator.addUpdateListener(new LatencyTickListener(this, animationState));
                pingAnimator.setDuration(2800L);
                pingAnimator.setInterpolator(new LinearInterpolator());
                pingAnimator.start();
            }
        }
    }
}
