/*
 * Describes a table whose rows are read through a cursor and later reported back by id range once
 * uploaded.
 */
package com.raltatia.datacollection.measurements.interfaces;

import android.database.Cursor;

import com.raltatia.datacollection.system.DatabaseProvider;

public interface RecordSource {
    DatabaseProvider getDatabaseProvider();
    void onUploaded(int minId, int maxId);
    Cursor query();
    String getTableName();
}
