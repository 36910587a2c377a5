/*
 * Fills the version and configuration columns of a table row: versions of the database, the
 * library, the app and Android, plus cohort and report configuration ids. The VersionField enum is
 * the single list of columns, used to build column definitions, to build the ALTER statements
 * between schema versions, and to fill values. getFieldValue supplies the current value for each
 * column.
 */
package com.raltatia.datacollection.measurements.device2;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

public final class MetadataValues {

    public static String getColumnDefinitions(int mode) {
        return SqlHelper.buildColumnDefinitions(VersionField.values(), mode);
    }

    /**
     * Passes each field's since-version, along with the old and new versions, to
     * SqlHelper.alterTableStatements.
     */
    public static List<String> getColumnChanges(int newVersion, int oldVersion, String table, int mode) {
        return SqlHelper.alterTableStatements(newVersion, oldVersion, table, VersionField.values(), mode);
    }

    /**
     * Writes into the ContentValues passed in and returns that same object, so callers can chain
     * it with other populate calls.
     */
    public static ContentValues populateValues(ContentValues values) {
        for (VersionField v : VersionField.values()) {
            String name = v.getName();
            Object prop = getFieldValue(v);
            SqlHelper.putValue(values,name, prop);
        }

        return values;
    }

    public static Object getFieldValue(TableColumn tc) {
        // The cast requires a VersionField; any other TableColumn throws ClassCastException before
        // the switch runs.
        switch ((VersionField) tc) {
            case DB_VRS_CODE:
                return 3031000;
            case DC_VRS_CODE:
                return "69.0-rc.3";
            case ANDROID_SDK:
                return Build.VERSION.SDK_INT;
            case APP_VRS_CODE:
                return "";
            case CLIENT_VRS_CODE:
                return getVersionCode();
            case COHORT_ID:
                // These three values come from the live config, so rows written after a config
                // change carry the new ids.
                return ConfigRegistry.getInstance().config.getCohortId();
            case ANDROID_VRS:
                return Build.VERSION.RELEASE;
            case REPORT_CONFIG_REVISION:
                return ConfigRegistry.getInstance().config.getReportConfigRevision();
            case REPORT_CONFIG_ID:
                return ConfigRegistry.getInstance().config.getReportConfigId();
            default:
                return null;
        }
    }

    /**
     * Returns the version code of the application, stored in manifest.
     */
    private static Integer getVersionCode() {
        // Needs AppContext.context to be set; if the package manager cannot find this app's own
        // package, the result is null.
        Context context = AppContext.context;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = 0;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * a database version of table fields
     */
    public enum VersionField implements TableColumn {
        APP_VRS_CODE(3000000, String.class),
        DC_VRS_CODE(3000000, String.class),
        DB_VRS_CODE(3003000, String.class),
        ANDROID_VRS(3000000, String.class),
        ANDROID_SDK(3000000, Integer.class),
        CLIENT_VRS_CODE(3029000, Integer.class),
        COHORT_ID(3030000, String.class),
        REPORT_CONFIG_REVISION(3031000, Integer.class),
        REPORT_CONFIG_ID(3031000, Integer.class);

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return type;
        }

        /**
         * the type of the column
         */
        final Class type;

        final int minDeployVersion;

        @Override
        public final int getSinceVersion() {
            return minDeployVersion;
        }

        VersionField(int minDeployVersion,Class type) {this.type = type;
            this.minDeployVersion=minDeployVersion;}
    }
}
