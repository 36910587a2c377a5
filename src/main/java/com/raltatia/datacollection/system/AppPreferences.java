/*
 * Static helpers that read and write a few values in one SharedPreferences file named
 * "oscontribution". They cover two flags, a double, the sending preference and the config download
 * time. The file is opened in private mode (0) through AppContext.context on each call, so that
 * context must be set before any helper runs.
 */
package com.raltatia.datacollection.system;

import android.content.SharedPreferences;

import com.raltatia.datacollection.AppContext;

public final class AppPreferences {

    private AppPreferences() {
    }

    /**
     * apply writes asynchronously and reports no failure to the caller.
     */
    public static void setDeviceShuttingDown(boolean value) {
        getPrefs().edit().putBoolean("is_device_shutting_down", value).
                apply();
    }

    public static SharedPreferences getPrefs() {
        return AppContext.context.
                getSharedPreferences("oscontribution", 0);
    }

    public static void setUsingJobScheduler(boolean value) {
        getPrefs().edit().putBoolean("is_using_jobscheduler", value).
                apply();
    }

    /**
     * Doubles are stored as the raw bits of a long. A key saved as a float makes getLong throw
     * ClassCastException, so it is read as a float, rewritten synchronously as long bits and
     * returned. A missing key yields bits 0, which is 0.0, and any failure on the fallback path
     * also yields 0.0.
     */
    public static double getDouble(String name) {
        try {
            long longBits = getPrefs().getLong(name, 0L);
            return Double.longBitsToDouble(longBits);
        } catch (ClassCastException classCastException) {
            try {
                double db = getPrefs().getFloat(name, 0.0F);
                getPrefs().edit().putLong(name, Double.doubleToLongBits(db)).commit();
                return db;
            } catch (Exception ignored) {
            }
        }
        return 0.0D;
    }

    /**
     * Maps the string preference "sendingPreference" to a code and mirrors it into the int key
     * "sending_preference". For example, "WIFI_ONLY" gives 0. A missing key, a non-string value or
     * any unknown text keeps the default and gives 2.
     */
    public static int getSendingPreference() {
        String prefName = "WIFI_PRIORITIZED";
        try {
            prefName = getPrefs().getString("sendingPreference", prefName);
        } catch (ClassCastException ignored) {
        }
        // 2: Wi-Fi prioritized (also for unknown values), 0: Wi-Fi only, 1: always allow 3G
        int value = 2;
        switch (prefName) {
            case "WIFI_ONLY":
                value = 0;
                break;
            case "ALWAYS_ALLOW_3G":
                value = 1;
        }


        getPrefs().edit().putInt("sending_preference", value).
                apply();

        return value;
    }

    /**
     * Uses commit rather than apply, so the result tells the caller whether the write reached
     * storage.
     */
    public static boolean setConfigDownloadTime(long time) {
        return getPrefs().edit().putLong("config_download_time", time).
                commit();
    }

    /**
     * Holds one instance built through the private constructor; since every method is static, the
     * instance carries no state.
     */
    public static final class Holder {
        public static final AppPreferences INSTANCE = new AppPreferences();

        public Holder() {
        }
    }

}
