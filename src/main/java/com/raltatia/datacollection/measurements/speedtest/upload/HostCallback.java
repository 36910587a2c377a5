/*
 * Receives the result of resolving the upload host and stores the resolved IP and host string on
 * the owning upload test's stats; the hostname argument is not stored, and failure leaves both
 * fields as they were.
 */
package com.raltatia.datacollection.measurements.speedtest.upload;

import com.raltatia.datacollection.system.HostResolver;

final class HostCallback implements HostResolver.ResolveCallback {
    final UploadTest owner;

    HostCallback(UploadTest owner) {
        this.owner = owner;
    }

    @Override
    public final void onResolved(String ip, String host, String hostname) {
        owner.stats.uploadIp = ip;
        owner.stats.uploadHost = host;
    }

    @Override
    public final void onFailure() {

    }
}
