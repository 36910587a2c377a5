package com.raltatia.datacollection;

import com.raltatia.datacollection.state.StateHolder;

/** Global SDK state; reading {@link #state} initialises it. */
public final class AppState {
    public static final StateHolder state = new StateHolder();

    private AppState() {
    }
}
