/*
 * Builds one Android Bundle when constructed, holding the values of a ConnectionInfo made from the
 * given ConnectionData plus a "type" entry. toBundle returns that same instance on every call.
 */
package com.raltatia.datacollection.report;

import android.os.Build;
import android.os.Bundle;

import com.raltatia.datacollection.measurements.device.CellRecord;
import com.raltatia.datacollection.system.ConnectionType;

public final class ConnectionInfoBundle
        implements BundleSource {
    private final ConnectionInfo info;
    private ConnectionData provider;
    private Bundle bundle;

    public ConnectionInfoBundle(ConnectionData provider) {
        this.provider = provider;
        this.info = new ConnectionInfo(provider);
        bundle = new Bundle();
        bundle.putAll(info.values);
        // On API levels above 22 the type is the cell record's CN_TYPE value, cast to
        // ConnectionType.NetworkType; on 22 and below it is UNKNOWN. The enum constant's name is
        // stored as a string.
        bundle.putString("type", (
                Build.VERSION.SDK_INT > 22
                        ? (ConnectionType.NetworkType) (provider.cellRecord.getValue(CellRecord.CellField.CN_TYPE))
                        : ConnectionType.NetworkType.UNKNOWN).name());
    }

    @Override
    public final Bundle toBundle() {
        return bundle;
    }
}
