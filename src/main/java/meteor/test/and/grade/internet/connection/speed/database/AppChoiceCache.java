/*
 * Keeps the user's ordered list of chosen apps in a small SQLite table and mirrors it in an
 * in-memory list. Every public entry point runs initialize(), which lazily creates the singleton,
 * opens the database, numbers legacy rows whose orders are all zero, and then either seeds
 * defaults on first use or reloads the list from the table. save() replaces the whole table with a
 * new selection, while getPosition() and contains() read the stored order and the in-memory list.
 * Most database access is serialized by synchronizing on the shared database object.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.model.AppSelection;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;

public class AppChoiceCache {
    /**
     * The singleton, database and helper are static and shared; the constructor sets helper, so
     * the instance must exist before the database is opened.
     */
    private static AppChoiceCache instance;
    private static SQLiteDatabase database;
    private static AppChoiceDbHelper helper;
    private List<String> apps = new ArrayList();
    private static final String[] DEFAULT_APPS = new String[]{"Youtube", "Facebook", "WhatsApp"};
    /**
     * Null until read from preferences, then caches whether the defaults still need to be written.
     */
    private Boolean firstUse;

    private AppChoiceCache() {
        helper = new AppChoiceDbHelper(Application.getAppContext());
    }

    private static void initialize() {
        // Double-checked creation: the outer test skips locking once both exist, and the inner
        // tests stop two threads from creating either twice.
        if(instance == null || database == null) {
            synchronized(AppChoiceCache.class) {
                if(instance == null) {
                    instance = new AppChoiceCache();
                }

                if(database == null) {
                    database = helper.getWritableDatabase();
                    ArrayList orderForUpdate = new ArrayList();
                    synchronized(database) {
                        String query = "select * from app_choice_cache";
                        Cursor cursor = database.rawQuery(query, null);

                        try {
                            if(cursor.moveToFirst()) {
                                int orderSum = 0;
                                do {
                                    orderForUpdate.add(cursor.getString(0));
                                    orderSum += cursor.getInt(1);
                                } while(cursor.moveToNext());

                                // All rows still have order 0: number them in the order they were read
                                if(orderSum == 0) {
                                    // Example: rows read as A, B, C get orders 0, 1 and 2; a table
                                    // where any order is non-zero is left untouched.
                                    int i = 0;

                                    for (Object anOrderForUpdate : orderForUpdate) {
                                        String name = (String) anOrderForUpdate;
                                        String query1 = "update app_choice_cache set " + AppChoiceCache.AppChoiceColumn.KEY_ORDER.name() + "=? where " + AppChoiceCache.AppChoiceColumn.KEY_NAME.name() + "=?";
                                        AppChoiceCache.database.execSQL(query1, new Object[]{String.valueOf(i), String.valueOf(name)});
                                        ++i;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Errors here are only logged; initialize() still goes on to seed or
                            // load the list.
                            ErrorLogger.logException(ex);
                        } finally {
                            if(cursor != null) {
                                cursor.close();
                            }

                        }
                    }
                }
            }
        }

        AppChoiceCache cache = instance;
        // The first-use flag defaults to true when the preference is missing, so a fresh install
        // seeds the defaults.
        if(cache.firstUse == null) {
            Preferences.getInstance();
            cache.firstUse = Boolean.valueOf(Preferences.getSharedPreferences().getBoolean("app_choice_cache_first_use", true));
        }

        // First use wipes the table, writes the default apps with orders 0 to n-1, then stores the
        // flag as false so later calls only reload.
        if(cache.firstUse.booleanValue()) {
            clearAll();
            cache.apps = buildDefaultApps();
            cache.persist();
            Preferences.getInstance();
            Preferences.getSharedPreferences().edit().putBoolean("app_choice_cache_first_use", false).commit();
            cache.firstUse = Boolean.valueOf(false);
        } else {
            // Every later call to initialize(), including each getInstance(), rereads the list
            // from the table and replaces the in-memory copy.
            cache.loadFromDatabase();
        }
    }

    /**
     * Rebuilds apps from the table sorted by order; the list is cleared first, so a read error
     * leaves it empty or partly filled.
     */
    private void loadFromDatabase() {
        Cursor cursor = null;
        synchronized(database) {
            this.apps.clear();
            try {
                cursor = database.rawQuery("select * from app_choice_cache order by " + AppChoiceColumn.KEY_ORDER.name(), null);
                if(cursor.moveToFirst()) {
                    do {
                        this.apps.add(cursor.getString(0));
                    } while(cursor.moveToNext());
                }
            } catch (SQLiteCantOpenDatabaseException ex) {
                ErrorLogger.logException(ex);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }

            }

        }
    }

    public static AppChoiceCache getInstance() {
        initialize();
        return instance;
    }

    /**
     * Returns the stored order of the named app, or -1 when no row has that name or the query
     * fails.
     */
    public static int getPosition(String name) {
        initialize();
        int position = -1;
        String query = "select " + AppChoiceColumn.KEY_ORDER.name() + " from " + "app_choice_cache" + " where " + AppChoiceColumn.KEY_NAME.name() + "=?" + " limit 1";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(name)});

        try {
            if(cursor.moveToFirst()) {
                position = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return position;
    }

    /**
     * Replaces the stored selection: a null array changes nothing, and null entries are skipped
     * without using an order slot, so orders stay consecutive. Example: [A, null, B] stores A at 0
     * and B at 1.
     */
    public static void save(AppSelection[] appsToSave) {
        if(appsToSave != null) {
            clearAll();
            int order = 0;

            for(int i = 0; i < appsToSave.length; ++i) {
                if(appsToSave[i] != null) {
                    String name = appsToSave[i].app.name;
                    // Each getInstance() call here rereads apps from the rows inserted so far
                    // before this name is appended, so after the loop the list matches the table.
                    getInstance().apps.add(name);
                    ContentValues values = new ContentValues();
                    values.put(AppChoiceColumn.KEY_NAME.name(), name);
                    values.put(AppChoiceColumn.KEY_ORDER.name(), Integer.valueOf(order));
                    synchronized(database) {
                        getInstance();
                        // With the UNIQUE name constraint, a repeated name replaces its earlier
                        // row and takes the later order.
                        database.insertWithOnConflict("app_choice_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        ++order;
                    }
                }
            }

        }
    }

    /**
     * Deletes every row but leaves the in-memory list alone; failures are logged, not thrown.
     */
    private static void clearAll() {
        try {
            synchronized(database) {
                if(database != null) {
                    database.execSQL("delete from app_choice_cache");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException("deleteAllData", ex);
        }

    }

    /**
     * Checks the in-memory list, which initialize() has just seeded or reloaded from the table.
     */
    public static boolean contains(String name) {
        return getInstance().apps.contains(name);
    }

    /**
     * Writes apps to the table in list order, numbering from 0; an existing row with the same name
     * is replaced.
     */
    private void persist() {
        int i = 0;
        Iterator iterator = this.apps.iterator();

        while(iterator.hasNext()) {
            String name = (String)iterator.next();
            ContentValues values = new ContentValues();
            values.put(AppChoiceColumn.KEY_NAME.name(), name);
            String orderColumn = AppChoiceColumn.KEY_ORDER.name();
            int current = i++;
            values.put(orderColumn, Integer.valueOf(current));
            synchronized(database) {
                if(database != null) {
                    database.insertWithOnConflict("app_choice_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }

    }

    /**
     * Picks up to three names: first the configured apps whose package is installed, in
     * configuration order, then built-in defaults not yet chosen. Example: if only the configured
     * entry named Facebook is installed, the result is Facebook, Youtube, WhatsApp.
     */
    private static List<String> buildDefaultApps() {
        ArrayList defaults = new ArrayList();
        ArrayList allPackages = new ArrayList();
        List apps = AppPerformanceConfig.getAppRequirements(Application.getAppContext());
        Iterator iterator = apps.iterator();

        while(iterator.hasNext()) {
            AppRequirements requirements = (AppRequirements)iterator.next();
            allPackages.add(requirements.packageName);
        }

        List deviceInstalledPackages = DimensionUtils.getInstalledPackageNames();
        int found = 0;

        int i;
        String packageName;
        for(i = 0; i < allPackages.size(); ++i) {
            packageName = (String)allPackages.get(i);
            if(deviceInstalledPackages.contains(packageName)) {
                // indexOf finds the first configured entry with this package, so a package listed
                // twice resolves to the first entry's name.
                defaults.add(((AppRequirements)apps.get(allPackages.indexOf(packageName))).name);
                ++found;
                // DEFAULT_APPS.length, three, is also the cap on how many installed apps are
                // taken.
                if(found == DEFAULT_APPS.length) {
                    break;
                }
            }
        }

        // Fill up with the built-in defaults when too few known apps are installed
        if(found < DEFAULT_APPS.length) {
            for(i = 0; i < DEFAULT_APPS.length && defaults.size() < DEFAULT_APPS.length; ++i) {
                packageName = DEFAULT_APPS[i];
                if(!defaults.contains(packageName)) defaults.add(packageName);
            }
        }

        return defaults;
    }

    /**
     * Opens the database file named app_choice_cache at schema version 2; version changes in
     * either direction go through the column-based ALTER statements.
     */
    private static final class AppChoiceDbHelper extends SQLiteOpenHelper {
        AppChoiceDbHelper(Context context) {
            super(context, "app_choice_cache", null, 2);
        }

        @Override
        public final void onCreate(SQLiteDatabase database) {
            String def = SqlHelper.buildColumnDefinitions(AppChoiceColumn.values(), SqlHelper.AlterMode.plain);
            // The UNIQUE constraint on KEY_NAME with ON CONFLICT REPLACE keeps one row per app
            // name.
            String query = "create table app_choice_cache (" + def + ", " + "UNIQUE(" + AppChoiceColumn.KEY_NAME + ")" + " ON CONFLICT REPLACE" + " " + ")";
            database.execSQL(query);
        }

        @Override
        public final void onDowngrade(SQLiteDatabase database, int oldV, int newV) {
            this.onUpgrade(database, oldV, newV);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase database, int oldV, int newV) {
            // newV is passed first, matching the (newCode, oldCode) parameter order of upgradeSql.
            Iterator queries = AppChoiceColumn.upgradeSql(newV, oldV, "app_choice_cache").iterator();

            while(queries.hasNext()) {
                String query = (String)queries.next();
                database.execSQL(query);
            }

        }
    }

    /**
     * Table columns with the schema version each was added in; KEY_ORDER is marked as added in
     * version 2, the helper's current version.
     */
    public enum AppChoiceColumn implements TableColumn {
        KEY_NAME(String.class, 1),
        KEY_ORDER(Integer.class, 2);

        final Class columnType;
        final int sinceVersion;

        AppChoiceColumn(Class type, int sinceVersion) {
            this.columnType = type;
            this.sinceVersion = sinceVersion;
        }

        @Override
        public final String getName() {
            return this.name();
        }

        @Override
        public final Class getType() {
            return this.columnType;
        }

        @Override
        public final int getSinceVersion() {
            return this.sinceVersion;
        }

        public static List<String> upgradeSql(int newCode, int oldCode, String tableName) {
            return SqlHelper.alterTableStatements(newCode, oldCode, tableName, values(), SqlHelper.AlterMode.plain);
        }
    }
}
