package com.raltatia.datacollection.measurements.interfaces;

import android.database.Cursor;

import com.raltatia.datacollection.system.DatabaseProvider;

public interface RecordSource {
    DatabaseProvider getSnapshot();
    void onProgress(int state, int total);
    Cursor query();
    String getLabel();
}
