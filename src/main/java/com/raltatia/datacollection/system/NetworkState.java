/*
 * Connection type and subtype; both are -1 when no network is active.
 */
package com.raltatia.datacollection.system;

public final class NetworkState {
    public int type;
    public int subtype;

    public NetworkState(int type, int subtype) {
        this.type = type;
        this.subtype = subtype;
    }
}
