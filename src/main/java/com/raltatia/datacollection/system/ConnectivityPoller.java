/*
 * Runs on its own thread. It reports the first network state through onInitial, then polls every
 * 300 ms until the thread is interrupted, reporting any change of type or subtype through
 * onChanged.
 */
package com.raltatia.datacollection.system;

public final class ConnectivityPoller implements Runnable {
    final ConnectivityMonitor monitor;

    public ConnectivityPoller(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        NetworkState currentState = this.monitor.connectivity.getNetworkState();
        ConnectivityMonitor monitor = this.monitor;
        // Each callback runs while holding the listener's monitor, so code that also synchronizes
        // on the listener never overlaps a callback.
        synchronized (monitor.listener) {
            monitor.listener.onInitial(currentState);
        }
        while (!Thread.currentThread().isInterrupted()) {
            NetworkState newState = this.monitor.connectivity.getNetworkState();
            boolean unchanged = currentState.type == newState.type && currentState.subtype == newState.subtype;
            if (!unchanged) {
                monitor = this.monitor;
                synchronized (monitor.listener) {
                    monitor.listener.onChanged(newState);
                    currentState = newState;
                }
            }
            Util.sleep(300L);
        }
    }
}
