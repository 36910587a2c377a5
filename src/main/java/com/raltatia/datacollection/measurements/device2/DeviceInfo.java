/*
 * Reports properties of the device and of this app as strings for a table row, and decides which
 * of several installed collector apps should run collection. getProperty switches on a
 * DeviceProperty and fills most values on first use into static fields, so each value is read once
 * per process. A few values (device id time, collection speed, FCM id) are also kept in app
 * preferences so they survive restarts. The telephony identifier is never returned as it is:
 * DEVICE_ID gives a digest of it, and TYPE_ALLOCATION_CODE gives its first eight characters.
 * isDesignatedCollector ranks the installed collector packages so that only one of them answers
 * true.
 */
package com.raltatia.datacollection.measurements.device2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.system.AppPreferences;
import com.raltatia.datacollection.system.ConnectivityChecker;
import com.raltatia.datacollection.system.HttpUtil;
import com.raltatia.datacollection.system.TableColumn;
import com.raltatia.datacollection.system.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.util.List;
import java.util.Random;

public class DeviceInfo {
    /**
     * The collection speed, read from preferences on first use; -1 until loaded.
     */
    private static int collectionSpeed = -1;

    /**
     * Each constant stores a minimum deploy version and a value type, which the TableColumn
     * getters return; getName uses the constant's own name as the column name.
     */
    public enum DeviceProperty implements TableColumn {
        MODEL (3000000, String.class),
        MANUFACTURER (3000000, String.class),
        DEVICE_ID (3000000, String.class),
        DEVICE_ID_TIME (3009000, String.class),
        SERIAL (3009000, String.class),
        TOS_APP_VERSION_CODE (3000000, String.class),
        PHONE_TYPE (3006000, String.class),
        TOS_NETWORK_ID (3000000, String.class),
        TOS_NETWORK_ID_SIM (3000000, String.class),
        COLLECTION_SPEED (3002000, Integer.class),
        TOS_TIME (3005000, Time.class),
        CLIENT_CODE (3006000, String.class),
        TYPE_ALLOCATION_CODE (3009000, String.class),
        PACKAGE_NAME (3023000, String.class),
        FCM_ID (3023000, String.class),
        ANDROID_TARGET_SDK (3024000, Integer.class),
        CONFIG_ID (3025000, Integer.class);
        /**
         * the type of the column
         */
        final Class type;

        final int minDeployVersion;

        @Override
        public final Class getType() {
            return type;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final int getSinceVersion() {
            return minDeployVersion;
        }

        DeviceProperty(int minDeployVersion, Class type) {
            this.type = type;
            this.minDeployVersion = minDeployVersion;
        }
    }

    /**
     * The anonymous version of the device id from the telephone manager.
     */
    private static String hashedDeviceId;
    /**
     * Values cached for the life of the process; null until first read, and a read that still
     * gives null is tried again on the next call.
     */
    private static String deviceId;
    private static String deviceIdTime;
    private static String typeAllocationCode;
    private static String networkOperator;
    private static String simOperator;
    private static String phoneType;
    private static String fcmId;
    private static final Random random = new Random();

    /**
     * Returns the device id made of the creation time and a random suffix, created and stored on first use.
     */
    public static String getDeviceIdTime() {
        // Looks in memory, then in preferences, and only then makes a new id; apply writes it
        // without waiting, and later calls get the same value back.
        if (deviceIdTime != null) {
            return deviceIdTime;
        }

        deviceIdTime = AppPreferences.Holder.INSTANCE.getPrefs().getString("DEVICE_ID_TIME", null);
        if (deviceIdTime == null) {
            // Gives "<milliseconds>_<8 random characters>", for example "1234567890123_aB3dE9fG".
            deviceIdTime = System.currentTimeMillis() + "_" + randomAlphanumeric();
            AppPreferences.Holder.INSTANCE.getPrefs().edit().putString("DEVICE_ID_TIME", deviceIdTime).apply();
        }
        return deviceIdTime;
    }

    private static String randomAlphanumeric() {
        // 62 possible characters; each of the 8 picks is independent, so repeats are allowed.
        String possible = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            builder.append(possible.charAt(random.nextInt(possible.length())));
        }
        return builder.toString();
    }

    /**
     * Returns the first 13 characters of the device id time read as a number, or 0 if the string
     * is shorter or does not parse; for "1234567890123_aB3dE9fG" this is 1234567890123.
     */
    public static long getDeviceIdCreationTime() {
        String str = getDeviceIdTime();
        if (str.length() < 13) return 0;
        try {
            return Long.parseLong(str.substring(0, 13));
        } catch (StringIndexOutOfBoundsException sioobe) {
            return 0;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * The device id recorded from android telephone manager
     */
    private static String getDeviceId() {
        // Tried again on every call while the id is empty, so granting READ_PHONE_STATE later lets
        // a later call fill it; without the permission or a context it returns null.
        if (TextUtils.isEmpty(deviceId) && AppContext.context != null) {
            if (PermissionManager.InstanceHolder.getInstance().isGranted(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        }
        return deviceId;
    }

    /**
     * Needs AppContext.context to be set; it fills both operator fields at once, so reading either
     * property loads the other too.
     */
    private static void loadOperatorInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            networkOperator = telephonyManager.getNetworkOperator();
            simOperator = telephonyManager.getSimOperator();
        }
    }

    public static String getProperty(DeviceProperty prop) {

        switch (prop) {
            case MODEL:
                return Build.MODEL;
            case MANUFACTURER:
                return Build.MANUFACTURER;
            case DEVICE_ID:
                // A null device id hashes to null, so the cache stays empty and the next call
                // tries again.
                if (TextUtils.isEmpty(hashedDeviceId)) {
                    hashedDeviceId = hashString(getDeviceId());
                }
                return hashedDeviceId;
            case DEVICE_ID_TIME:
                return getDeviceIdTime();
            case SERIAL:
                return android.os.Build.SERIAL;
            case TOS_APP_VERSION_CODE:
                return "";
            case PHONE_TYPE:
                // Known phone type codes map to short names; any other code is kept as its number
                // in string form.
                if (phoneType == null) {
                    TelephonyManager telephonyManager = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
                    int type = telephonyManager.getPhoneType();

                    switch (type) {
                        case TelephonyManager.PHONE_TYPE_CDMA:
                            phoneType = "CDMA";
                            break;
                        case TelephonyManager.PHONE_TYPE_GSM:
                            phoneType = "GSM";
                            break;
                        case TelephonyManager.PHONE_TYPE_NONE:
                            phoneType = "None";
                            break;
                        case TelephonyManager.PHONE_TYPE_SIP:
                            phoneType = "SIP";
                            break;
                        default:
                            phoneType = String.valueOf(type);
                            break;
                    }
                }
                return phoneType;
            case TOS_NETWORK_ID:
                if (networkOperator == null) {
                    loadOperatorInfo();
                }
                return networkOperator;
            case TOS_NETWORK_ID_SIM:
                if (simOperator == null) {
                    loadOperatorInfo();
                }
                return simOperator;
            case COLLECTION_SPEED:
                return String.valueOf(getCollectionSpeed());
            case TOS_TIME:
                return System.currentTimeMillis() + "";
            case CLIENT_CODE:
                return "MET";
            case TYPE_ALLOCATION_CODE:
                // For a 15-digit id "123456789012345" this gives "12345678"; an id shorter than 8
                // characters is returned whole, and null stays null and is tried again.
                if (typeAllocationCode == null) {
                    String DevID = getDeviceId();
                    typeAllocationCode = DevID != null && DevID.length() >= 8 ? DevID.substring(0, 8) : DevID; //No null pointer exception
                }
                return typeAllocationCode;

            case PACKAGE_NAME:
                return AppContext.context != null ? AppContext.context.getPackageName() : null;
            case FCM_ID:
                // cached after the first read from preferences
                if (fcmId == null) {
                    // The default "" makes the cache non-null after the first read, so a value
                    // written to preferences later is not seen by this process.
                    fcmId = AppPreferences.Holder.INSTANCE.getPrefs().getString("fcmId", "");
                }
                return fcmId;

            case ANDROID_TARGET_SDK:
                return String.valueOf(Util.getTargetSdkVersion(AppContext.context));

            case CONFIG_ID:
                return String.valueOf(ConfigRegistry.getInstance().config.getReportConfigRevision());

            default:
                return "";
        }
    }

    /**
     * Get the collection speed, read from preferences on first use.
     *
     * @return the collection speed
     */
    public static int getCollectionSpeed() {
        // -1 marks "not loaded"; when the preference is missing the speed is 2.
        if (collectionSpeed == -1) {
            collectionSpeed = AppPreferences.Holder.INSTANCE.getPrefs().getInt("runSpeed", 2);
        }
        return collectionSpeed;
    }


    /** The connection state: -1 when it can't be read, 0 when no network is connected, 1 when one is. */
    public static int getNetworkState() {
        return AppContext.context == null ? -1 : new ConnectivityChecker(AppContext.context).isConnected() ? 1 : 0;
    }

    /**
     * Sets the memory cache and the stored preference together, so getCollectionSpeed returns the
     * new speed without reading preferences.
     */
    public static void setCollectionSpeed(int speed) {
        DeviceInfo.collectionSpeed = speed;

        AppPreferences.Holder.INSTANCE.getPrefs().edit().putInt("runSpeed", DeviceInfo.collectionSpeed).apply();
    }

    /**
     * Uses the first digest, in the order listed, that isAlgorithmAvailable reports, and returns
     * its bytes as hex with each byte converted by Integer.toHexString; a null input gives null.
     */
    private static String hashString(String str) {
        if (str == null) return null;

        final byte[] strBytes = str.getBytes();
        MessageDigest digest = null;
        try {
            if (isAlgorithmAvailable("MD5")) {
                digest = MessageDigest.getInstance("MD5");
            } else if (isAlgorithmAvailable("MD2")) {
                digest = MessageDigest.getInstance("MD2");
            } else if (isAlgorithmAvailable("SHA-512")) {
                digest = MessageDigest.getInstance("SHA-512");
            } else if (isAlgorithmAvailable("SHA-256")) {
                digest = MessageDigest.getInstance("SHA-256");
            } else {
                throw new NoSuchAlgorithmException();
            }

            assert digest != null;

            digest.update(strBytes);
            byte[] result = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                sb.append(Integer.toHexString(b & 0xff));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException nsae) {
            // fallback when none of the digest algorithms is available
            return HttpUtil.computeHmac(strBytes, "");
        }
    }

    /**
     * Only probes the algorithm by asking for an instance, which is then thrown away.
     */
    private static boolean isAlgorithmAvailable(String algorithm) {
        try {
            MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only for the app that should collect, so that several collector apps on one
     * device do not all run. The package checked at the start always collects; after that, the
     * fixed packages win in order (signal app, then wifi, then speed test); among any other
     * packages, the one with the smallest name collects.
     */
    public static boolean isDesignatedCollector(Context context) {
        if (context == null) {
            return false;
        }

        String myPathName = context.getApplicationInfo().packageName;

        if (myPathName.equals("com.staircase3.raltatia")) {
            return true;
        }

        boolean signalAppCollectorIsInstalled = false;
        String designatedCollector = null;
        PackageManager pm = context.getPackageManager();

        // A fixed package counts as present if the package manager knows it or if it answers the
        // broadcast query below.
        boolean wifiCollectorIsInstalled = isPackageInstalled("com.raltatia.wifi", pm);
        signalAppCollectorIsInstalled = isPackageInstalled("com.staircase3.raltatia", pm);
        boolean speedTestCollectorIsInstalled = isPackageInstalled("meteor.test.and.grade.internet.connection.speed", pm);

        Intent intent = new Intent("com.raltatia.IS_DATA_COLLECTOR", null);
        List<ResolveInfo> lst = pm.queryBroadcastReceivers(intent, 0);

        for (ResolveInfo ri : lst) {
            String name = ri.activityInfo.packageName;

            switch (name) {
                case "com.raltatia.wifi":
                    wifiCollectorIsInstalled = true;
                    break;
                case "com.staircase3.raltatia":
                    signalAppCollectorIsInstalled = true;
                    break;
                case "meteor.test.and.grade.internet.connection.speed":
                    speedTestCollectorIsInstalled = true;
                    break;
                default:
                    // Keeps the smallest package name: after "com.b" and then "com.a",
                    // designatedCollector is "com.a". The first name sets the starting value.
                    if (designatedCollector == null) {
                        designatedCollector = name;
                    }

                    if (name.compareTo(designatedCollector) <= 0) {
                        designatedCollector = name;
                    }
                    break;
            }
        }

        // Each check only runs after every higher-ranked package has been found absent, so the
        // order of these checks is the ranking.
        if (signalAppCollectorIsInstalled) {
            return false;
        }

        if (myPathName.equals("com.raltatia.wifi")) {
            return true;
        }

        if (wifiCollectorIsInstalled) {
            return false;
        }

        if (myPathName.equals("meteor.test.and.grade.internet.connection.speed")) {
            return true;
        }

        // A package with no matching receiver is never the designated collector, so such an app
        // gets false here.
        return !speedTestCollectorIsInstalled && myPathName.equals(designatedCollector);
    }

    /**
     * Any package the manager cannot find counts as not installed.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager pm) {
        boolean found;
        try {
            pm.getPackageInfo(packagename, 0);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
}
