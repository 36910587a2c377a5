package com.raltatia.datacollection.report;

import android.content.ContentValues;
import android.os.Bundle;

/** A connection's columns as a Bundle. */
public final class ConnectionInfo {
    public final Bundle values;

    public ConnectionInfo(ConnectionData data) {
        values = ValueBundle.toBundle(data.cellRecord.fillValues(new ContentValues()));
    }
}
