package meteor.test.and.grade.internet.connection.speed.markers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import meteor.test.and.grade.internet.connection.speed.Application;

/** The app's settings: one SharedPreferences file behind a singleton; every member is static, so the code may call it either way. */
public final class Preferences {

    public enum MapFilter {
        ALL(0), BEST(1), WORST(2);

        public final int value;

        MapFilter(int value) {
            this.value = value;
        }
    }

    /** How often the SDK collection routine runs; {@code routineId} is the routine handed to the SDK's job service. */
    public enum DataFrequency {
        LOW(0), MEDIUM(1), HIGH(2);

        public final int routineId;

        DataFrequency(int routineId) {
            this.routineId = routineId;
        }
    }

    private static Preferences instance;
    private static SharedPreferences preferences;

    private Preferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
    }

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public static SharedPreferences getSharedPreferences() {
        getInstance();
        return preferences;
    }

    public static boolean isDataCollectionEnabled() {
        return getSharedPreferences().getBoolean("pref_data_collection_enabled", true);
    }

    public static void setDataCollectionEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean("pref_data_collection_enabled", enabled).commit();
    }

    public static DataFrequency getDataFrequency() {
        return DataFrequency.valueOf(getSharedPreferences().getString("pref_data_frequency", DataFrequency.MEDIUM.name()));
    }

    public static void setDataFrequency(DataFrequency frequency) {
        getSharedPreferences().edit().putString("pref_data_frequency", frequency.name()).commit();
    }

    public static boolean hasAgreedToCollectData() {
        return getSharedPreferences().getBoolean("pref_has_user_agreed_to_collect_data", false);
    }

    public static boolean hasSeenAgreement() {
        return getSharedPreferences().getBoolean("pref_has_user_seen_agreement_activity", false);
    }

    public static boolean isFirstTimeLaunch() {
        return getSharedPreferences().getBoolean("pref_is_first_time_launch", true);
    }

    public static boolean isUpdateHackDone() {
        return getSharedPreferences().getBoolean("pref_is_update_hack_done", false);
    }

    public static boolean isFlagSet(String flag) {
        return getSharedPreferences().getBoolean(flag, false);
    }

    public static void markFlag(String flag) {
        getSharedPreferences().edit().putBoolean(flag, true).commit();
    }

    public static boolean canShowMonsterTips() {
        return getSharedPreferences().getBoolean("pref_monster_tips", true);
    }

    public static void disableMonsterTips() {
        getSharedPreferences().edit().putBoolean("pref_monster_tips", false).commit();
    }

    public static void setMonsterTipsEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean("pref_monster_tips", enabled).commit();
    }

    /** True once the user has seen every tip the monster gives on the three tabs. */
    public static boolean hasSeenMonsterDialogs() {
        return isFlagSet("pref_monster_dialog_welcome") && isFlagSet("pref_monster_dialog_run_speedtest")
                && isFlagSet("pref_monster_dialog_apps") && isFlagSet("pref_monster_dialog_dashboard")
                && isFlagSet("pref_monster_dialog_history");
    }

    public static void setMonsterDialogRated() {
        markFlag("pref_monster_dialog_rated");
    }

    public static boolean isMeteoricExperienceOn() {
        return getSharedPreferences().getBoolean("pref_meteoric_experience", false);
    }

    public static void setMeteoricExperienceOn(boolean on) {
        getSharedPreferences().edit().putBoolean("pref_meteoric_experience", on).commit();
    }

    public static boolean isMonsterEnabled() {
        return getSharedPreferences().getBoolean("pref_monster_enabled", true);
    }

    public static void setMonsterEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean("pref_monster_enabled", enabled).commit();
    }

    public static int getMonsterPosition() {
        return getSharedPreferences().getInt("pref_monster_position", 0);
    }

    public static void setMonsterPosition(int position) {
        getSharedPreferences().edit().putInt("pref_monster_position", position).commit();
    }

    public static boolean isSwipeDrawerEnabled() {
        return getSharedPreferences().getBoolean("pref_swipe_drawer", true);
    }

    public static boolean isSwipeTabsEnabled() {
        return getSharedPreferences().getBoolean("pref_swipe_tabs", true);
    }

    public static void setSwipeDrawerEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean("pref_swipe_drawer", enabled).commit();
    }

    public static void setSwipeTabsEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean("pref_swipe_tabs", enabled).commit();
    }

    public static MapFilter getMapFilter() {
        int value = getSharedPreferences().getInt("pref_map_filter", MapFilter.ALL.value);
        for (MapFilter filter : MapFilter.values()) {
            if (filter.value == value) {
                return filter;
            }
        }
        return MapFilter.ALL;
    }
}
