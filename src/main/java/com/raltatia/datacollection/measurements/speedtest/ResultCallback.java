/*
 * Callback that hands over a TransferStats snapshot together with the speed test state.
 */
package com.raltatia.datacollection.measurements.speedtest;

public interface ResultCallback {
    void onResult(TransferStats ts, SpeedTest.State state);
}
