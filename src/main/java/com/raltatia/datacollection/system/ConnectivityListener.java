package com.raltatia.datacollection.system;

/** Told by ConnectivityMonitor of the network type/subtype at start and of every change. */
public interface ConnectivityListener {
    void onInitial(NetworkState state);

    void onChanged(NetworkState state);
}
