/*
 * Sets up process-wide state at startup. It stores the running Application for static context
 * access, applies the stored data-collection consent to DimensionUtils, then starts AppsFlyer
 * tracking and gives the shared Analytics object its Google Analytics tracker.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.raltatia.datacollection.measurements.device2.DeviceInfo;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

public class Application extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getAppContext throws NullPointerException if it is called before
     * the application is created.
     */
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Called for its side effect of creating the preferences singleton before the static
        // getters below read it.
        Preferences.getInstance();

        // Collection stays on only if the setting is on and the user either agreed or has not seen
        // the agreement yet. For example, setting on, agreement seen and declined gives false.
        DimensionUtils.setCollectionEnabled(getApplicationContext(), Preferences.isDataCollectionEnabled()
                && (Preferences.hasAgreedToCollectData()
                || !Preferences.hasSeenAgreement()));
        // Seen but declined means stored data is wiped and the setting is switched off, so no
        // frequency is applied.
        boolean shouldResetData = !Preferences.hasAgreedToCollectData()
                && Preferences.hasSeenAgreement();

        if (shouldResetData) {
            DimensionUtils.resetData(instance.getApplicationContext());
            Preferences.setDataCollectionEnabled(false);
        } else if (Preferences.isDataCollectionEnabled()) {
            Preferences.DataFrequency frequency = Preferences.getDataFrequency();
            DimensionUtils.setCollectionFrequency(getApplicationContext(), frequency);
        }

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null);
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getDeviceIdTime());
        AppsFlyerLib.getInstance().startTracking(this);

        // The shared Analytics fields are filled only here, so they hold a tracker only after
        // startup.
        Analytics analytics = Analytics.INSTANCE;
        analytics.googleAnalytics = GoogleAnalytics.getInstance(this);
        analytics.tracker = analytics.googleAnalytics.newTracker("YOUR_GA_TRACKING_ID");
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

}
