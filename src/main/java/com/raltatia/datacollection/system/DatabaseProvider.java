/*
 * Lets SqlHelper reach a SQLiteDatabase through whatever object supplies it.
 */
package com.raltatia.datacollection.system;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
    SQLiteDatabase getDatabase();
}
