package meteor.test.and.grade.internet.connection.speed.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.jobs.CollectionRoutineJobService;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.system.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

/** Static helpers of the app: screen units, activity setup, system settings and the switch of the SDK's data collection. */
public final class DimensionUtils {
    private static final Random random = new Random();

    private DimensionUtils() {
    }

    /** Latency range around the measured ping, from which the ping gauge shows random values while the test runs. */
    public static final class ProgressTicker {
        public static final float upperJitter = 0.2f;
        public static final float lowerJitter = 0.2f;
        public long baseLatency;
        public long upperBound;
        public long lowerBound;
        public long range;
    }

    /** Call before super.onCreate: applies the app theme, whose attributes the screens read. */
    public static void prepareActivity(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** How far from the centre the three intro circles start. */
    public static int getIntroOffset() {
        return getScreenWidth() / 4;
    }

    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static Random getRandom() {
        return random;
    }

    public static int getMonsterDrawable() {
        return R.drawable.monster;
    }

    /** True while the fragment is attached to a live activity, so it may touch its views. */
    public static boolean isFragmentReady(Fragment fragment) {
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    /** Moves a speed gauge to {@code speed} (kbit/s), shown in Mbit/s; {@code max} (Mbit/s) fills the ring. */
    public static void animateProgress(Context context, Circle circle, float max, long speed) {
        circle.setMaxValue(max);
        circle.animateValue(speed / 1000f);
    }

    /** True if the device has a connected network. */
    public static boolean getNetworkState(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True on a metered (mobile) connection, where a speed test costs the user data. */
    public static boolean isDataUsageWarningNeeded(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).isActiveNetworkMetered();
    }

    /** Opens the system's data usage settings. */
    public static void openDataUsageSettings(Context context) {
        Intent intent = new Intent(Build.VERSION.SDK_INT >= 28 ? Settings.ACTION_DATA_USAGE_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isGpsEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static List<String> getInstalledPackageNames() {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo info : Application.getAppContext().getPackageManager().getInstalledApplications(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public static void showKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Starts a screen with the app's slide-in animation. */
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent, ActivityOptions.makeCustomAnimation(activity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
    }

    public static Spanned buildFromString(String html) {
        return Html.fromHtml(html);
    }

    /** Turns every link of the text into a clickable span that calls the callback instead of opening the URL. */
    public static CharSequence setClickableLinks(CharSequence text, final LinkSpanHelper.ClickCallback callback) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span), end = builder.getSpanEnd(span), flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    callback.onAgreed();
                }
            }, start, end, flags);
        }
        return builder;
    }

    /** Switches the SDK's background collection on (at the stored frequency) or off. */
    public static void setCollectionEnabled(Context context, boolean enabled) {
        AppContext.context = context.getApplicationContext();
        if (enabled) {
            setCollectionFrequency(context, Preferences.getDataFrequency());
        } else {
            cancelCollection(context);
        }
    }

    /** (Re)schedules the SDK's collection routine for the frequency. */
    public static void setCollectionFrequency(Context context, Preferences.DataFrequency frequency) {
        cancelCollection(context);
        if (Util.isJobServiceSupported()) CollectionRoutineJobService.schedule(context, frequency.routineId);
    }

    /** Cancels the scheduled collection jobs (the app schedules no other jobs). */
    public static void cancelCollection(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
    }

    /** Stops collection and drops the SDK's stored state. */
    public static void resetData(Context context) {
        cancelCollection(context);
        context.getSharedPreferences("oscontribution", 0).edit().clear().commit();
        MeasurementDatabase.getInstance().clear();
    }
}
