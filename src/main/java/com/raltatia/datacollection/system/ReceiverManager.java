/*
 * Turns a broadcast receiver's manifest component on or off through PackageManager, identified by
 * the receiver's class. The setting persists across restarts, and DONT_KILL_APP keeps the running
 * app alive when it changes.
 */
package com.raltatia.datacollection.system;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.AppContext;

public final class ReceiverManager {
    /**
     * AppContext.context must be set; the receiver instance only supplies its class.
     */
    public static void disableReceiver(BroadcastReceiver receiver) {
        ComponentName receiverComponent = new ComponentName(AppContext.context, receiver.getClass());

        AppContext.context.getPackageManager().setComponentEnabledSetting(receiverComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void enableReceiver(BroadcastReceiver receiver) {
        ComponentName receiverComponent = new ComponentName(AppContext.context, receiver.getClass());

        AppContext.context.getPackageManager().setComponentEnabledSetting(receiverComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
