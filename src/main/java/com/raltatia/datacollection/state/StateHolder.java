package com.raltatia.datacollection.state;

/** Holder of the SDK's global state, created once per process by {@link com.raltatia.datacollection.AppState}. */
public final class StateHolder {
}
