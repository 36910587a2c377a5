/*
 * Shows saved speed-test results as markers on a Google map. Three toggle text views choose
 * whether all, the best or the worst results are drawn, a header shows totals, and cards warn
 * about missing location permission or GPS being off. onResume creates a MarkerManager and adds a
 * child SupportMapFragment, then requests the map asynchronously. onMapReady hands the map to the
 * manager, styles it, draws markers for the stored filter and centers the camera. onPause removes
 * the child map and clears the session state, so the next onResume rebuilds everything; drawing
 * methods return early whenever mapController is null.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.net.ConnectivityManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.callbacks.FragmentCallback;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase.SpeedQueryMode;
import meteor.test.and.grade.internet.connection.speed.markers.MarkerManager;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences.MapFilter;
import meteor.test.and.grade.internet.connection.speed.results.ResultRow;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.results.performance.Rating;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.Periods.TimeRange;

public final class MapFragment2 extends Fragment implements OnMapReadyCallback {
    /**
     * Exists only between onResume and onPause; null means no map session, and every drawing path
     * checks it before touching markers or the camera.
     */
    public MarkerManager mapController;
    /**
     * Current toggle selection, loaded from Preferences at construction and written back on each
     * change so it survives new fragment instances.
     */
    MapFilter filter;
    private FrameLayout mapContainer;
    private CardView gpsSwitchedOnLayout;
    private CardView noPermissionLayout;
    private TextView allResultsText;
    private TextView bestResultText;
    private TextView worstResultText;
    private FloatingActionButton locationButton;
    /**
     * Kept so onResume can reach the permission settings button after the view has been created.
     */
    public View rootView;
    /**
     * Used only by showLatestResult to delay drawing; it posts to the looper of the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler();
    private SupportMapFragment googleMapFragment;
    /**
     * Lets only the first onMapReady callback of a session do any work; onPause clears it.
     */
    private boolean mapReady;
    /**
     * Makes onResume build the map only once per resume cycle; onPause sets it back to false.
     */
    private boolean mapInitialized = false;

    /**
     * Reads the saved filter early so onCreateView can highlight the matching toggle.
     */
    public MapFragment2() {
        this.filter = Preferences.getInstance().getMapFilter();
    }

    /**
     * Stores the position under the "object" key; no code in this class reads it back.
     */
    public static MapFragment2 newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("object", position);

        MapFragment2 fragment = new MapFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapContainer = (FrameLayout) rootView.findViewById(R.id.mapContainer);

        allResultsText = (TextView) rootView.findViewById(R.id.tvAllResults);
        bestResultText = (TextView) rootView.findViewById(R.id.tvBestResult);
        worstResultText = (TextView) rootView.findViewById(R.id.tvWorstResult);

        // The list order fixes the index each click listener captures, so row 0 is ALL, row 1 BEST
        // and row 2 WORST.
        List<ResultRow> ratingList = new ArrayList<>(3);
        ratingList.add(new ResultRow(allResultsText, MapFilter.ALL));
        ratingList.add(new ResultRow(bestResultText, MapFilter.BEST));
        ratingList.add(new ResultRow(worstResultText, MapFilter.WORST));

        final List<ResultRow> list = ratingList;

        int i = 0;
        for (final ResultRow ratingInfo : list) {
            ratingInfo.textView.setClickable(true);
            // A final copy of the loop counter, because the anonymous listener cannot capture i,
            // which keeps changing.
            final int position = i;
            ratingInfo.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MapFilter newFilter = list.get(position).ratingInfo;

                    // Tapping the toggle that is already selected does nothing: no preference
                    // write, no restyle, no redraw.
                    if (filter != newFilter) {
                        filter = newFilter;
                        // commit() writes synchronously, storing the enum's int value rather than
                        // its name.
                        Preferences.getInstance().getSharedPreferences().edit().putInt("pref_map_filter", filter.value).commit();


                        // Resets every toggle to the unselected look first, then selectFilter
                        // restyles the chosen one and redraws its markers; the analytics event
                        // therefore fires once per real change.
                        for (int j = 0; j < list.size(); j++) {
                            ResultRow ratingInfo1 = list.get(j);

                            ratingInfo1.textView.setBackgroundResource(R.drawable.button_white_toggle_normal);
                            ratingInfo1.textView.setTextColor(Color.WHITE);


                            if (filter == ratingInfo1.ratingInfo) {
                                selectFilter(ratingInfo1);

                                Analytics.INSTANCE.trackEvent("MapFragment", "Filter map", filter.name(), 0L);
                            }
                        }
                    }
                }
            });

            // Highlights the saved filter at view creation. mapController is set in onResume,
            // which comes after this, so normally only the styling takes effect here.
            if (filter == ratingInfo.ratingInfo) {
                selectFilter(ratingInfo);
            }

            i++;
        }

        this.gpsSwitchedOnLayout = (CardView) rootView.findViewById(R.id.layoutGpsSwitchedOn);
        this.noPermissionLayout = (CardView) rootView.findViewById(R.id.layoutNoPermission);

        this.locationButton = (FloatingActionButton) rootView.findViewById(R.id.fabLocation);

        this.locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Taps before the map session exists are ignored.
                if (mapController != null) {
                    FragmentActivity hostActivity = getActivity();

                    if (hostActivity != null && hostActivity instanceof MainActivity) {
                        MainActivity activity = (MainActivity) hostActivity;

                        // Reads lastLocation right after the request call, so the camera goes to
                        // whatever location the activity already holds; when it is null, the tap
                        // has no visible effect.
                        activity.requestLocation();

                        Location lastLocation = activity.lastLocation;

                        if (lastLocation != null) {
                            // The null check on manager.map covers taps made before a map has been
                            // handed to the manager.
                            MarkerManager manager = mapController;
                            LatLng target = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                            // Animate to the last known location at zoom level 12
                            if (manager.map != null && !(12.0F > manager.map.getMaxZoomLevel())) {
                                manager.map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 12.0F));
                            }

                        }

                    }

                }
            }
        });

        // Header counts are filled once per view creation; filter changes do not refresh them.
        updateStats(rootView);

        ((FragmentCallback) getContext()).onFragmentAttached(this);

        return rootView;
    }


    /**
     * Styles the row as selected and, when a session exists, replaces the markers according to
     * this.filter rather than the row's own filter. Callers pass only the row that matches filter.
     * When the database has no matching result, the existing markers and the camera are left
     * unchanged.
     */
    private void selectFilter(ResultRow ratingInfo) {
        ratingInfo.textView.setBackgroundResource(R.drawable.button_white_toggle_selected);
        ratingInfo.textView.setTextColor(this.getResources().getColor(R.color.filter_selected_text_color));
        MapFilter mapFilter = this.filter;

        if (mapController != null) {
            TestResult result = null;

            switch (mapFilter) {
                case ALL:
                    // For ALL, the latest result serves only as a check that any results exist and
                    // as the camera target; every result is then drawn.
                    result = SpeedDatabase.getInstance().getLatest();

                    if (result != null) {

                        mapController.clearMarkers();



                        showAllTimeResults();
                    }
                    break;
                case BEST:
                    result = SpeedDatabase.getInstance().getExtreme(SpeedQueryMode.MODE_MAX);

                    if (result != null) {

                        mapController.clearMarkers();


                        showResult(result);
                    }
                    break;
                case WORST:
                    result = SpeedDatabase.getInstance().getExtreme(SpeedQueryMode.MODE_MIN);

                    if (result != null) {

                        mapController.clearMarkers();

                        showResult(result);
                    }
                    break;
                default:
                    break;
            }

            // Camera goes to the latest result for ALL, or to the best or worst result itself.
            if (result != null) {
                mapController.moveCamera(result);
            }
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        if (!this.mapReady) {
            this.mapReady = true;

            // Returns if the session was torn down before the map arrived.
            if (mapController == null) {
                return;
            }

            mapController.setMap(googleMap);

            mapController.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));

            if (googleMapFragment == null) {
                return;
            }

            // applyFilter reads the filter from Preferences, which matches the field because every
            // change writes both.
            applyFilter();

            // Centers on the newest result; with an empty database the camera shows the default
            // location at zoom 0, the widest view.
            TestResult resultCenter = SpeedDatabase.getInstance().getLatest();

            if (resultCenter != null) {



                mapController.moveCamera(resultCenter);
            } else {
                MarkerManager manager = mapController;

                if (manager.map != null) {
                    manager.map.moveCamera(CameraUpdateFactory.newLatLngZoom(MarkerManager.DEFAULT_LOCATION, 0.0F));
                }
            }
        }
    }

    /**
     * Static so it works on any view containing these IDs. Ratios become whole percentages, e.g.
     * 0.456 × 100 = 45.6, which Math.round turns into 46 and the header shows as "46%".
     */
    public static void updateStats(View view) {
        setStatText(view, R.id.tvTopStatsTestsValue, "" + SpeedDatabase.getInstance().getResultCount());
        setStatText(view, R.id.tvTopStatsPlacesValue, "" + SpeedDatabase.getInstance().countUniqueLocations());
        setStatText(view, R.id.tvTopStatsPercenteCellValue, Math.round(SpeedDatabase.getInstance().getConnectionTypeRatio(ConnectivityManager.TYPE_MOBILE) * 100.0F) + "%");
        setStatText(view, R.id.tvTopStatsPercenteWifiValue, Math.round(SpeedDatabase.getInstance().getConnectionTypeRatio(ConnectivityManager.TYPE_WIFI) * 100.0F) + "%");
    }


    /**
     * Throws NullPointerException if the view lacks a view with that ID, since findViewById then
     * returns null.
     */
    private static void setStatText(View view, int viewId, String text) {
        TextView tv = (TextView) view.findViewById(viewId);
        tv.setText(text);
    }

    /**
     * Adds one marker only when the result has a rating; it neither clears existing markers nor
     * moves the camera.
     */
    public final void showResult(TestResult result) {
        if (mapController == null) {
            return;
        }

        if (result != null) {
            Rating rating = AppPerformanceConfig.getRating(getContext(), result);

            if (rating != null) {

                mapController.addMarker(result);
            }
        }
    }

    /**
     * Draws every stored result across all time, skipping those for which no rating can be
     * computed; existing markers are not cleared here.
     */
    private void showAllTimeResults() {
        if (mapController == null) {
            return;
        }

        for (TestResult result : SpeedDatabase.getInstance().getByPeriod(TimeRange.ALL_TIME)) {

            Rating rating = AppPerformanceConfig.getRating(getContext(), result);

            if (rating != null) {

                mapController.addMarker(result);
            }
        }
    }

    /**
     * Clears all markers and then redraws according to the stored preference, falling back to all
     * results for any other value. Unlike selectFilter, it leaves the camera where it is.
     */
    public final void applyFilter() {
        if (mapController == null) {
            return;
        }

        mapController.clearMarkers();

        switch (Preferences.getInstance().getMapFilter()) {
            case ALL:
                showAllTimeResults();
                break;
            case BEST:
                TestResult resultBest = SpeedDatabase.getInstance().getExtreme(SpeedQueryMode.MODE_MAX);

                if (resultBest != null) {
                    Rating ratingBest = AppPerformanceConfig.getRating(getContext(), resultBest);

                    if (ratingBest != null) {

                        mapController.addMarker(resultBest);
                    }
                }

                break;
            case WORST:

                if (mapController != null) {
                    TestResult resultWorst = SpeedDatabase.getInstance().getExtreme(SpeedQueryMode.MODE_MIN);

                    if (resultWorst != null) {
                        Rating ratingWorst = AppPerformanceConfig.getRating(getContext(), resultWorst);

                        if (ratingWorst != null) {

                            mapController.addMarker(resultWorst);
                        }
                    }
                }

                break;
            default:
                showAllTimeResults();
                break;
        }
    }

    /**
     * The latest result is read at call time, but drawing waits 300 ms on the handler; if the
     * fragment pauses in between, mapController is null and the runnable does nothing.
     */
    public final void showLatestResult() {
        final TestResult latestResult = SpeedDatabase.getInstance().getLatest();

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (mapController == null) {
                    return;
                }

                if (latestResult != null) {
                    mapController.clearMarkers();

                    mapController.addMarker(latestResult);




                    mapController.moveCamera(latestResult);
                }
            }
        }, 300L);
    }

    /**
     * Only shows the card; the next onResume hides it again if permission has been granted.
     */
    public final void showNoLocation() {
        if (noPermissionLayout != null) {
            noPermissionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animates out to zoom 0 at the default location; does nothing before a map exists.
     */
    public final void resetCamera() {
        if (mapController == null) {
            return;
        }

        MarkerManager manager = mapController;

        if (manager.map != null) {
            manager.map.animateCamera(CameraUpdateFactory.newLatLngZoom(MarkerManager.DEFAULT_LOCATION, 0.0F));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Creates a fresh manager and a new child map fragment, because onPause discarded the
        // previous ones.
        if (!mapInitialized) {
            mapController = new MarkerManager(getContext());

            googleMapFragment = new SupportMapFragment();


            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(mapContainer.getId(), googleMapFragment);

            // If commitNow throws, the exception is logged and setup carries on; getView may then
            // be null, in which case the margins are skipped.
            try {
                transaction.commitNow(); // the map's view exists at once, for the margins below
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // Converts 1.8 dp to pixels and truncates: at density 2.0, 3.6 px becomes a 3 px
            // margin on each side.
            int margin = (int) DimensionUtils.dpToPx(getContext(), 1.8F);
            params.setMargins(margin, margin, margin, margin);

            // Start and end margins exist only from API 17; they make the inset follow
            // right-to-left layouts as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginEnd(margin);
                params.setMarginStart(margin);
            }

            View v = googleMapFragment.getView();

            if (v != null) {
                v.setLayoutParams(params);
            }

            // The async request ends in onMapReady on this fragment, which completes the setup.
            if (googleMapFragment != null) {
                googleMapFragment.getMapAsync(this);
            }

            mapInitialized = true;
        }

        // Either coarse or fine location permission counts as enough.
        boolean hasPermission = ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;

        // Without permission, the settings button is wired to the app's settings screen and the
        // permission card is shown; the GPS card is left untouched.
        if (!hasPermission) {
            this.rootView.findViewById(R.id.btSettingsPermissionMapFragment)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            DimensionUtils.openAppSettings(getActivity());
                        }
                    });

            noPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            noPermissionLayout.setVisibility(View.GONE);

            // The GPS card is shown only when permission exists and GPS is disabled.
            if (DimensionUtils.isGpsEnabled(getContext())) {
                gpsSwitchedOnLayout.setVisibility(View.GONE);
            } else {
                gpsSwitchedOnLayout.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public final void onPause() {
        // Every pause discards the map; the removal uses commit(), so it runs asynchronously,
        // unlike the commitNow in onResume. Clearing the flags and the manager forces a full
        // rebuild on the next resume and makes pending drawing calls return early.
        if (googleMapFragment != null) {


            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(googleMapFragment);

            try {
                fragmentTransaction.commit();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

            this.mapReady = false;
            this.mapInitialized = false;
            this.mapController = null;
        }

        super.onPause();
    }
}
