/*
 * Holds the checker and listener that ConnectivityPoller reads. The public thread field is for
 * callers; nothing here starts it.
 */
package com.raltatia.datacollection.system;

public final class ConnectivityMonitor {
    public Thread thread;
    ConnectivityChecker connectivity;
    ConnectivityListener listener;

    public ConnectivityMonitor(ConnectivityChecker connectivity,
                               ConnectivityListener listener) {
        this.connectivity = connectivity;
        this.listener = listener;
    }
}
