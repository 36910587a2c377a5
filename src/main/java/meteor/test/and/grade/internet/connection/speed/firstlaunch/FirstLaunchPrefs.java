/*
 * Wraps the preferences object for the first-launch flow and records the first launch as over.
 */
package meteor.test.and.grade.internet.connection.speed.firstlaunch;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

public final class FirstLaunchPrefs {
    public Preferences settings;

    FirstLaunchPrefs(Preferences settings) {
        this.settings = settings;
    }

    /**
     * Commits synchronously, so the flag is written before the method returns.
     */
    public static void markNotFirstLaunch() {
        Preferences.getSharedPreferences().edit().putBoolean("pref_is_first_time_launch", false).commit();
    }
}
