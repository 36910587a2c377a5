/*
 * Hosts the main screen: a swipeable pager whose tab positions 0, 1 and 2 this code treats as
 * speed test, map and history, under a toolbar with a navigation drawer and a monster badge.
 * Fragments report themselves through onFragmentAttached, and the activity keeps the first of each
 * type so that new results, deletions and returns from the details screen can be pushed into the
 * history list and the map. Lifecycle calls come in pairs: onStart and onStop connect and
 * disconnect a Play Services client whose connection triggers a last-location read, while onResume
 * and onPause register and unregister a connectivity receiver and flip the static resumed flag. A
 * new result can schedule a delayed test start and, once enough tests and days have passed, a
 * rating prompt. Badge clicks reach onComplete, which picks a dialog from the current tab.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.adapters.HistoryAdapter;
import meteor.test.and.grade.internet.connection.speed.adapters.MainPagerAdapter;
import meteor.test.and.grade.internet.connection.speed.callbacks.CompletionCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.FinishCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.FragmentCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.HistoryItemClickCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.SpeedtestDeletedCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.SpeedtestResultCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.RatingChangedCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.MonsterDismissedCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.ToggleCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.markers.MarkerManager;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.results.PeriodicUpdater;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.monster.RatingView;
import meteor.test.and.grade.internet.connection.speed.receiver.NetworkChangeReceiver;
import meteor.test.and.grade.internet.connection.speed.speedtest.MonsterDialogDismissClickListener;
import meteor.test.and.grade.internet.connection.speed.speedtest.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.speedtest.MapFragment2;
import meteor.test.and.grade.internet.connection.speed.speedtest.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.Periods;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;

public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FragmentCallback, CompletionCallback, MonsterDismissedCallback, ToggleCallback, RatingChangedCallback, SpeedtestResultCallback, HistoryItemClickCallback, SpeedtestDeletedCallback, FinishCallback {

    /**
     * Static, so the resolved state lasts for the life of the process, not just this instance.
     * onResume asks for the permission only while this is still UNKNOWN, so once it is GRANTED or
     * DENIED it is not requested again from here.
     */
    private static int locationPermission = PermissionState.UNKNOWN;
    private ViewGroup rootView;
    public Toolbar toolbar;
    public TabLayout tabs;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public Location lastLocation;
    private CustomViewPager viewPager;
    private NavigationView navigationView;
    private MonsterBadgeController monsterPopup;
    private HistoryFragment historyFragment;
    private MapFragment2 mapFragment;
    SpeedTestFragment speedtestFragment;
    RatingView monsterRateDialog;
    /**
     * Set in onResume once the badge controller is attached and cleared in onStop, so the attach
     * happens once per start rather than on every resume.
     */
    private boolean monsterShown;
    /**
     * Static flag that is true between onResume and onPause; monsterRunnable checks it so a
     * delayed test start does nothing while the activity is paused.
     */
    private static boolean resumed;
    private GoogleApiClient apiClient;
    private NetworkChangeReceiver connectivityReceiver;
    private MainPagerAdapter pagerAdapter;
    /**
     * Gates only the toolbar menu button; setDrawerEnabled changes the drawer lock mode and does
     * not write this field.
     */
    public boolean drawerEnabled = true;
    /**
     * Created while the activity is built, so the delayed monster start and the rate prompt run on
     * that thread.
     */
    Handler handler = new Handler();
    /**
     * Lets onRatingChanged reset the rate dialog's primary button only on the first rating change
     * for this activity instance.
     */
    private boolean ratePromptShown = false;
    int monsterState = MonsterState.IDLE;
    /**
     * Written only by onSwipeStateChanged and holds one of the SwipeState constants.
     */
    private int swipeState = SwipeState.UNSET;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        DimensionUtils.prepareActivity(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Pre-load theme colors for later use
        ThemeColors themeColors = ThemeColors.INSTANCE;
        // The getColor calls below read this array by position, so indices 0 to 7 must follow the
        // order of this attribute list.
        TypedArray array = getTheme().obtainStyledAttributes(new int[]{R.attr.speed_awesome, R.attr.speed_very_good, R.attr.speed_ok,
                R.attr.speed_poor, R.attr.speed_awesome_text, R.attr.speed_very_good_text, R.attr.speed_ok_text,
                R.attr.speed_poor_text});
        // The second argument is the ARGB fallback used when the current theme does not define the
        // attribute.
        themeColors.awesomeColor = array.getColor(0, -256);
        themeColors.veryGoodColor = array.getColor(1, -65536);
        themeColors.okColor = array.getColor(2, -65281);
        themeColors.poorColor = array.getColor(3, -7829368);
        themeColors.awesomeTextColor = array.getColor(4, -1);
        themeColors.veryGoodTextColor = array.getColor(5, -1);
        themeColors.okTextColor = array.getColor(6, -1);
        themeColors.poorTextColor = array.getColor(7, -7829368);
        // Hands the styled array back to the framework; it must not be read after this call.
        array.recycle();

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side alive, so from any of the three tab positions handled below
        // the other two stay created and their cached fragment references stay in use.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new PageChangeTracker(this));

        // Start tracking with Google Analytics (the activity's start is reported in onStart)
        Analytics.INSTANCE.trackScreen("SpeedtestFragment");

        // Initialize the tab strip
        tabs = (TabLayout) findViewById(R.id.tabs);
        // Creates one tab per adapter page and keeps the selected tab and the pager position in
        // step in both directions.
        tabs.setupWithViewPager(viewPager);

        // Prepare the drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        // A null tint list shows the drawer menu icons in their own colours instead of a single
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new DrawerItemSelectedListener(this));

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // The badge is brought back only when no monster dialog is open, and only once
                // onResume has attached the controller.
                if (!MonsterDialog.getInstance().isShowing() && monsterPopup != null) {

                    monsterPopup.restoreBadge();

                }

                // Reapplies the swipe preference after each close, which undoes the UNLOCKED mode
                // set when the menu button opened the drawer.
                MainActivity.this.setDrawerEnabled(Preferences.getInstance().isSwipeDrawerEnabled());
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        setDrawerEnabled(Preferences.getInstance().isSwipeDrawerEnabled());

        // Show the hamburger icon in the toolbar
        drawerToggle.setDrawerIndicatorEnabled(false);
        // With the drawer indicator off, the toolbar shows this icon and its clicks go to the
        // navigation listener below instead of toggling the drawer.
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (drawerEnabled) {
                    drawerLayout.openDrawer(navigationView);
                    // Unlocks after opening so the drawer can be swiped shut even when the
                    // preference keeps it locked; onDrawerClosed restores the lock.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {

                // The count is hidden first, so after a switch it shows only if one of the checks
                // below calls showCount.
                MonsterBadgeController.getInstance().hideCount();
                // Stored for onComplete, monsterRunnable and the welcome dialog listener, which
                // all branch on the visible tab.
                currentTab = tab.getPosition();

                switch (currentTab) {
                    case 0:
                        if (speedtestFragment != null) {
                            speedtestFragment.requestStartTest();
                        }
                        break;

                    case 1:
                        // Tabs 1 and 2 show the badge count until the flag for that screen's
                        // monster dialog has been set.
                        if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_dashboard")) {
                            MonsterBadgeController.getInstance().showCount();
                        }
                        break;

                    case 2:
                        if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_history")) {
                            MonsterBadgeController.getInstance().showCount();
                        }
                        break;

                    default:
                        break;
                }

                // Applies on every tab: once every monster dialog has been seen and the pro dialog
                // flag is still unset, the count is shown regardless of the earlier switch.
                if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_pro")) {
                    if (Preferences.getInstance().hasSeenMonsterDialogs()) {
                        MonsterBadgeController.getInstance().showCount();
                    }
                }
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Prepare the API client for Google Play Services
        if (apiClient == null) {
            // The client is only built here; onStart connects it and onStop disconnects it.
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(LocationServices.API).build();
        }

        // Setup the internet connectivity receiver
        connectivityReceiver = new NetworkChangeReceiver(this);

    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Runs after each successful connect, so lastLocation is refreshed on every start.
        requestLocation();
    }

    public final void requestLocation() {

        // Without the runtime grant on API 23 and up, the read is skipped and lastLocation keeps
        // its previous value; onRequestPermissionsResult calls this again once the grant arrives.
        if (Build.VERSION.SDK_INT >= 23 && this.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Needs a connected client, which holds here because it is called from onConnected or
        // after an isConnected check.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

    }

    /**
     * LOCKED_CLOSED blocks edge swipes and keeps the drawer shut; UNLOCKED allows swipes in both
     * directions.
     */
    public final void setDrawerEnabled(boolean enabled) {
        if (enabled) {

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        } else {

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        }

    }

    public final void setPagingEnabled(boolean enabled) {

        // Returns without change if the pager is not set yet.
        if (null == viewPager) {
            return;
        }

        // Calls setSwipeEnabled only when the requested value differs from the pager's current
        // swipeEnabled field.
        if ((viewPager.swipeEnabled && !enabled) || (!viewPager.swipeEnabled && enabled)) {

            viewPager.setSwipeEnabled(enabled);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from request 3000, both swipe preferences are read again and applied to the
        // pager and the drawer.
        if (requestCode == 3000) {

            setPagingEnabled(Preferences.getInstance().isSwipeTabsEnabled());
            setDrawerEnabled(Preferences.getInstance().isSwipeDrawerEnabled());

        }

        // Request 4000 is the one onHistoryItemClicked uses for the details screen, so the list,
        // map filter and stats are refreshed from the database afterwards.
        if (requestCode == 4000) {

            if (null != historyFragment) {

                historyFragment.reload();

            }

            if (null != mapFragment) {

                mapFragment.applyFilter();
                MapFragment2.updateStats(mapFragment.rootView);

            }

        }

    }

    @Override
    public void onBackPressed() {
        // While the drawer is showing, Back closes it instead of leaving the activity.
        if (navigationView.isShown()) {
            drawerLayout.closeDrawers();
        } else {

            super.onBackPressed();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // Empty arrays mean the request ended without an answer; the map shows its
                // no-location state and the analytics event below is skipped.
                if (permissions.length == 0) {

                    if (null != mapFragment) {
                        mapFragment.showNoLocation();
                    }

                    return;
                }

                // permissions and grantResults are parallel arrays, so index i pairs each name
                // with its result.
                for (int i = 0; i < permissions.length; i++) {

                    String permission = permissions[i];

                    int grantResult = grantResults[i];

                    if (permission.equalsIgnoreCase(android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                        if (grantResult == PackageManager.PERMISSION_GRANTED) {

                            locationPermission = PermissionState.GRANTED;

                            // onConnected may already have run and returned early for lack of the
                            // grant, so the location is read now; if the client is not connected
                            // yet, onConnected will read it later.
                            if (apiClient.isConnected()) {
                                requestLocation(); // connected before the grant, when it could not read the location
                            }

                            if (null != mapFragment) {
                                mapFragment.showLatestResult();
                            }

                        } else {

                            locationPermission = PermissionState.DENIED;

                            if (null != mapFragment) {
                                mapFragment.showNoLocation();
                            }

                            if (null != rootView) {
                                // rootView is set in onResume, hence the null check; -1 is the
                                // value of Snackbar.LENGTH_SHORT.
                                Snackbar.make(rootView, R.string.please_grant_location_permission, -1).show();
                            }
                        }
                    }
                }
                break;
        }

        // Logged for every request code, not just 1, using the state as it stands after the loop.
        Analytics.INSTANCE.trackEvent("WelcomeActivity", locationPermission == PermissionState.GRANTED ? "Location permission granted" : "Location permission denied", "", -1);
    }

    @Override
    public void onResume() {
        super.onResume();

        int version = Build.VERSION.SDK_INT;

        // Looked up on each resume and used as the parent for the badge and the Snackbar.
        rootView = (ViewGroup) findViewById(R.id.activity_main);
        resumed = true;

        // Below API 23 the permission is granted at install time, so the state becomes GRANTED
        // with no prompt; on API 23 and up a prompt is shown only if the grant is missing.
        if (locationPermission == PermissionState.UNKNOWN) {

            if (version >= 23) {

                if (!hasLocationPermission(this)) {

                    if (Build.VERSION.SDK_INT >= 23 && null != MainActivity.this && !hasLocationPermission(MainActivity.this)) {

                        String[] permissions = new String[1];
                        permissions[0] = android.Manifest.permission.ACCESS_FINE_LOCATION;
                        // Request code 1 is the case handled in onRequestPermissionsResult.
                        requestPermissions(permissions, 1);

                    }

                } else {

                    locationPermission = PermissionState.GRANTED;

                }

            } else {

                locationPermission = PermissionState.GRANTED;

            }

        }

        if (!monsterShown && rootView != null) {
            monsterShown = true;

            monsterPopup = MonsterBadgeController.getInstance();
            monsterPopup.attach(rootView);
            monsterPopup.completionCallback = MainActivity.this;
            // WelcomeDialogCallback is set as the badge listener on each attach; onComplete can
            // later replace it with a tab-specific callback.
            monsterPopup.setListener(new WelcomeDialogCallback(this));

        }

        if (connectivityReceiver != null) {

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on every resume and unregistered in onPause, so the receiver is active
            // only while the activity is in the foreground.
            registerReceiver(connectivityReceiver, filter);

        }

    }

    @SuppressLint("NewApi")
    private static boolean hasLocationPermission(Activity activity) {

        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        if (null == activity) {
            return false;
        }

        int check = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        return (check == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onPause() {

        // Cleared before unregistering so the pending monsterRunnable sees the paused state.
        resumed = false;

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.INSTANCE.googleAnalytics.reportActivityStart(this);

        // Each connect leads to onConnected, which reads the last location.
        apiClient.connect();

    }

    @Override
    public void onStop() {
        apiClient.disconnect();

        Analytics.INSTANCE.googleAnalytics.reportActivityStop(this);
        // Reset so the next onResume attaches the badge controller to the new rootView again.
        monsterShown = false;

        super.onStop();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Called after restore so the toggle matches the drawer's saved open or closed state.
        drawerToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at each menu item; anything it does not consume
        // goes to the default handling.
        boolean handled = drawerToggle.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tab position last selected in onTabSelected; 0 until the user changes tabs.
     */
    int currentTab = 0;

    @Override
    public final void onSpeedtestDeleted(TestResult result) {

        if (mapFragment != null) {
            MapFragment2 map = mapFragment;
            if (map.mapController != null) {
                MarkerManager markerManager = map.mapController;
                if (result != null) {
                    // Markers are keyed by the database row id of the result.
                    markerManager.removeMarker(result.rowId);
                }
            }
            mapFragment.applyFilter();
            MapFragment2.updateStats(mapFragment.rootView);
        }

        if (historyFragment != null) {
            HistoryFragment history = historyFragment;
            if (result != null && history.items != null) {
                // Removal from items relies on TestResult equality; reload then rebuilds the
                // screen.
                history.items.remove(result);
            }
            historyFragment.reload();
        }
    }

    @Override
    public final void onMonsterDismissed() {

        Analytics.INSTANCE.trackEvent("Monster visibility", "Turned monster off", "using the X", -1);
        // Turns the badge off after tracking that it was dismissed with its close button.
        MonsterBadgeController.getInstance().dismiss();

    }

    /**
     * Assigned only in showRateDialog, so onRatingChanged expects that method to have run first.
     */
    MonsterDialog rateDialog;

    @Override
    public final void onRatingChanged() {

        if (!ratePromptShown) {

            ratePromptShown = true;
            // The rate button starts disabled in showRateDialog; the first rating change restores
            // it through resetPrimaryButton.
            rateDialog.resetPrimaryButton();

        }

    }

    @Override
    public final void onSwipeStateChanged(boolean enabled) {
        // Whatever the prior state, the stored value ends up matching enabled; when it already
        // matches, nothing is written.
        if (swipeState == SwipeState.UNSET || (enabled && swipeState == SwipeState.DISABLED) || (!enabled && swipeState == SwipeState.ENABLED)) {
            swipeState = enabled ? SwipeState.ENABLED : SwipeState.DISABLED;
        }
    }

    @Override
    public final void onHistoryItemClicked(PeriodicUpdater result) {

        Intent intent = new Intent(MainActivity.this, TestDetailsActivity.class);
        intent.putExtra("SPEEDTEST_ID", result.testResult.rowId);
        // Passes the row id so the details screen can load the test, and uses request 4000 so
        // onActivityResult reloads the history and map on return.
        startActivityForResult(intent, 4000);

    }

    @Override
    public final void onComplete() {

        // The pro dialog comes first: with its flag unset and every monster dialog already seen,
        // ProDialogCallback becomes the badge listener and no tab-specific dialog is chosen.
        if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_pro")) {

            Analytics.INSTANCE.trackEvent("MainActivity", "Clicked monster", "you are all set dialog", -1);

            if (Preferences.getInstance().hasSeenMonsterDialogs()) {

                MonsterBadgeController.getInstance().setListener(new ProDialogCallback(this));

                return;
            }

        }

        // Generate specialized tootips depending on what the user is seeing
        if (currentTab == 0) {

            if (speedtestFragment != null) {

                SpeedTestFragment fragment = speedtestFragment;

                // On the speed test tab the dialog depends on what is on screen: start dialog
                // while the start button is visible, else the apps dialog once the results list is
                // fully opaque, else a general message.
                if (fragment.startButton.getVisibility() == View.VISIBLE) {

                    Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked monster", "Show test start dialog", -1);
                    fragment.showStartTestDialog(true);

                    return;
                }

                // Alpha 1 means the results reveal has finished; during the fade the general
                // message is used instead.
                if (fragment.resultsRecyclerView != null && fragment.resultsRecyclerView.getAlpha() == 1) {

                    Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked monster", "Show apps dialog", -1);
                    fragment.showAppPerformanceDialog();

                    return;
                }

                // The general message only gets a Got it button that dismisses the dialog through
                // the fragment.
                Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked monster", "Show general info dialog", -1);

                // Default message
                MonsterDialog.getInstance().setPrimaryButton(fragment.getString(R.string.got_it), new MonsterDialogDismissClickListener(fragment));

                return;
            }

        } else if (currentTab == 1) {

            if (null != mapFragment) {

                // On the map tab MapDialogCallback becomes the badge listener; with no cached map
                // fragment nothing changes.
                Analytics.INSTANCE.trackEvent("MapFragment", "Clicked monster", "show general info dialog", -1);

                // Default message
                MonsterBadgeController.getInstance().setListener(new MapDialogCallback(this));

                return;
            }

        } else if (currentTab == 2 && historyFragment != null) {

            // History tab works like the map tab, using HistoryDialogCallback, and does nothing if
            // the history fragment is not cached.
            Analytics.INSTANCE.trackEvent("HistoryFragment", "Clicked monster", "show general info dialog", -1);

            // Default message
            MonsterBadgeController.getInstance().setListener(new HistoryDialogCallback(this));

        }

    }

    @Override
    public final void onSpeedtestFinished() {
        // MonsterState values are only written in this code, once when a test finishes and once
        // when a result arrives.
        monsterState = MonsterState.FINISHED;

        // Cancels a test start still queued by onSpeedtestResult, unless the apps dialog flag is
        // already set.
        if (!Preferences.getInstance().isFlagSet("pref_monster_dialog_apps") && null != handler && null != monsterRunnable) {

            handler.removeCallbacks(monsterRunnable);

        }

    }

    /**
     * Posted 4 seconds after each result; it starts another test only if the activity is still
     * resumed and the speed test tab is current.
     */
    private Runnable monsterRunnable = new Runnable() {
        @Override
        public final void run() {

            if (resumed && currentTab == 0) {

                speedtestFragment.requestStartTest();

            }

        }
    };

    @Override
    public final void onSpeedtestResult(TestResult result) {
        // Hands a new result to every cached fragment, then schedules the delayed start and
        // possibly the rating prompt.
        monsterState = MonsterState.RESULT;

        if (historyFragment != null) {

            HistoryFragment history = historyFragment;
            if (history.adapter != null && result != null) {
                // The result is prepended to both the fragment's list and the adapter's wrapped
                // list, and notifyItemRangeInserted(0, 1) announces exactly one new row at the
                // top.
                history.items.add(0, result);
                HistoryAdapter adapter = history.adapter;
                adapter.items.add(0, new PeriodicUpdater(result));
                adapter.notifyItemRangeInserted(0, 1);
            }
            historyFragment.reload();

        }

        if (null != mapFragment) {

            MapFragment2.updateStats(mapFragment.rootView);
            // Shows this result on the map, then moves to the latest one; showResult receives
            // result even if it is null.
            mapFragment.showResult(result);
            mapFragment.showLatestResult();

        }

        if (speedtestFragment != null) {

            // Any earlier pending start stays queued too, because the runnable is posted again
            // without removing the old one.
            handler.postDelayed(monsterRunnable, 4000);

        }

        // Ask the user to rate the app after the fifth speedtest
        if (Preferences.getInstance().isMonsterEnabled() && !Preferences.getInstance().getSharedPreferences().getBoolean("pref_monster_dialog_rated", false) && SpeedDatabase.getInstance().getResultCount() >= 5) {

            // If it's been three days since the first speedtest
            long first = SpeedDatabase.getInstance().getFirstTime();
            // Example with DAY as one day: a first test at day 0 and the current time at day 4
            // give 4 days, at least 3, so the check passes; first equal to 0 skips the prompt.
            long day = Periods.TimeRange.DAY.durationMillis;
            long current = System.currentTimeMillis();

            if (first != 0 && current - first >= 3 * day) {

                // If it's been a week since you were already asked to rate it
                long since = current - Preferences.getInstance().getSharedPreferences().getLong("pref_monster_dialog_rate_asked_time", 0);

                // With no stored ask time the default 0 makes since equal the current time, far
                // above 7 days, so the prompt shows; a prompt 5 days ago gives 5 days, below 7, so
                // it is skipped.
                if (since == 0 || since >= 7 * day) {

                    // Shown half a second later on the handler instead of inside this callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {

                            showRateDialog();

                        }
                    }, 500);

                }

            }

        }

    }

    private void showRateDialog() {
        // A new RatingView is built for each prompt and its rootView is placed inside the shared
        // MonsterDialog.
        monsterRateDialog = new RatingView(this);
        rateDialog = MonsterDialog.getInstance();
        rateDialog.setSecondaryButton(getResources().getString(R.string.not_now), new RateNotNowClickListener(this));
        rateDialog.setPrimaryButton(getResources().getString(R.string.rate), new RateClickListener(this));

        // Disable the rate button
        MonsterDialog dialog = rateDialog;
        // The rate button starts grey and disabled until the user picks a rating and
        // onRatingChanged fires.
        if (dialog.primaryButton != null) {
            dialog.primaryButton.setBackgroundResource(R.drawable.button_gray_border_transparent_selector);
            dialog.primaryButton.setEnabled(false);
        }

        rateDialog.showWithExtension(getString(R.string.monster_rate_title), "", monsterRateDialog.rootView);

        // The ask time is stored even if the user closes the dialog, starting the 7-day wait
        // checked in onSpeedtestResult; commit writes it synchronously.
        Preferences.getInstance().getSharedPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis()).commit();
    }

    /**
     * Connection failures are ignored, so lastLocation keeps whatever value it had.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Suspensions are ignored as well; location is read again only on the next onConnected.
     */
    @Override
    public final void onConnectionSuspended(int cause) {

    }

    /**
     * Int constants for swipeState; the protected constructor keeps this holder from being created
     * outside its package and subclasses.
     */
    public static final class SwipeState {

        public static final int UNSET = 1;
        public static final int ENABLED = 2;
        public static final int DISABLED = 3;

        protected SwipeState() {
            // Exists only to defeat instantiation.
        }
    }

    /**
     * Int constants for monsterState; this code uses IDLE, FINISHED and RESULT.
     */
    public static final class MonsterState {

        public static final int IDLE = 1;
        public static final int FINISHED = 2;
        public static final int RESULT = 3;
        public static final int MAP = 4;
        public static final int HISTORY = 5;
        public static final int SETTINGS = 6;

        protected MonsterState() {
            // Exists only to defeat instantiation.
        }
    }

    @Override
    public final void onFragmentAttached(Fragment fragment) {

        if (null == fragment) {
            return;
        }

        if (fragment instanceof HistoryFragment) {

            if (historyFragment == null) {

                historyFragment = (HistoryFragment) fragment;

                // Sets this activity as the history fragment's listener so it can call back into
                // the activity.
                historyFragment.listener = this;

            }

        } else if (fragment instanceof MapFragment2) {

            if (mapFragment == null) {

                // If there's no map fragment yet, initialize it
                mapFragment = (MapFragment2) fragment;

            }

        } else if (fragment instanceof SpeedTestFragment) {

            if (speedtestFragment == null) {
                speedtestFragment = (SpeedTestFragment) fragment;
            }

        }

    }

    /**
     * Int constants for the static locationPermission field, which starts as UNKNOWN.
     */
    static final class PermissionState {

        public static final int UNKNOWN = 1;
        public static final int GRANTED = 2;
        public static final int DENIED = 3;

        protected PermissionState() {
            // Exists only to defeat instantiation.
        }
    }

}
