/*
 * Decides whether the first-launch screen should appear and passes the user's skip or done action
 * to the listener, applying the stored collection setting on done.
 */
package meteor.test.and.grade.internet.connection.speed.firstlaunch;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

public final class FirstLaunchPresenter {
    private FirstLaunchContract.FirstLaunchListener listener;
    public FirstLaunchPrefs prefs;
    public Analytics logger;

    public FirstLaunchPresenter(FirstLaunchContract.FirstLaunchListener firstLaunchListener, Preferences settings, Analytics logger) {
        listener = firstLaunchListener;
        prefs = new FirstLaunchPrefs(settings);
        this.logger = logger;
    }

    public final void skip() {
        listener.onSkip();
    }

    /**
     * True only when it is the first launch, the update step has run and the user has agreed to
     * data collection.
     */
    public static boolean shouldShowFirstLaunch() {
        return Preferences.isFirstTimeLaunch() && Preferences.isUpdateHackDone()
                && Preferences.hasAgreedToCollectData();
    }

    public final void proceed() {
        // Applies the collection preference before telling the listener, so collection matches the
        // setting when the screen closes.
        DimensionUtils.setCollectionEnabled(listener.getContext(), Preferences.isDataCollectionEnabled());
        listener.onDone();
    }
}
