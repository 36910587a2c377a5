/*
 * Samples screen interactivity and keyguard lock once per attach into a fresh ScreenState, which
 * getDataProvider later hands out. Each reading is also copied into the shared ScreenState
 * instance.
 */
package com.raltatia.datacollection.measurements.device;

import android.app.KeyguardManager;
import android.os.Build;
import android.os.PowerManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;

public final class ScreenStateMeasurement extends BaseMeasurement implements SimpleMeasurement {
    private ScreenState screenState;

    @Override
    public final int count() {
        // Always 0.
        return 0;
    }

    @Override
    public final void attach(MeasurementConfig measurementConfig) {
        // Without a PowerManager the method returns before creating anything, so screenState keeps
        // whatever an earlier attach stored, or null.
        PowerManager powerManager = (PowerManager) AppContext.context.getSystemService("power");
        if (powerManager == null) {
            return;
        }
        this.screenState = new ScreenState();
        // Below API level 20 this uses isScreenOn, and from level 20 on it uses isInteractive.
        this.screenState.setScreenOn(Build.VERSION.SDK_INT < 20 ? powerManager.isScreenOn() : powerManager.isInteractive());
        KeyguardManager keyguardManager = (KeyguardManager) AppContext.context.getSystemService("keyguard");
        // If this returns early, screenLocked on the new ScreenState stays null while screenOn is
        // already set.
        if (keyguardManager == null) {
            return;
        }
        ScreenState screenState = this.screenState;
        boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
        screenState.screenLocked = inKeyguardRestrictedInputMode;
        ScreenState.getInstance().screenLocked = inKeyguardRestrictedInputMode;
    }

    @Override
    public final ValueSerializer getDataProvider() {
        // Signals the base class before returning the last sample. No new reading is taken here.
        onMeasurementFinished();
        return this.screenState;
    }

    @Override
    public final ColumnMarkers.MeasurementType getType() {
        return ColumnMarkers.MeasurementType.SCREEN_ON_OFF;
    }
}
