package com.raltatia.datacollection.measurements.speedtest.upload;

import com.raltatia.datacollection.config.ConfigRegistry;
import com.raltatia.datacollection.config.Endpoint;
import com.raltatia.datacollection.measurements.speedtest.TransferChannel;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;

import java.util.List;

/** Chooses the upload server: the configured upload endpoint named like the nearest latency target, else the first. */
final class UploadSetup {
    private final ConfigRegistry config;
    private final List<TransferStats.TargetResult> targets;

    UploadSetup(ConfigRegistry config, List<TransferStats.TargetResult> targets) {
        this.config = config;
        this.targets = targets;
    }

    TransferChannel build() {
        List<Endpoint> servers = config.config.getUploadEndpoints();
        if (servers.isEmpty()) {
            return null;
        }
        String nearest = TransferStats.nearestTarget(targets);
        for (Endpoint server : servers) {
            if (server.name != null && server.name.equals(nearest)) {
                return new ResponseChannel(server);
            }
        }
        return new ResponseChannel(servers.get(0));
    }
}
