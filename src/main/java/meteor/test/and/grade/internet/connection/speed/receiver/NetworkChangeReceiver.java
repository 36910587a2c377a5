/*
 * Forwards each network broadcast to the context that created the receiver, passing the network
 * state read at that moment.
 */
package meteor.test.and.grade.internet.connection.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meteor.test.and.grade.internet.connection.speed.callbacks.ToggleCallback;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    private ToggleCallback listener;

    public NetworkChangeReceiver(Context listener) {
        // The context must implement ToggleCallback; otherwise the cast throws ClassCastException
        // when the receiver is constructed.
        this.listener = (ToggleCallback)listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Nothing is forwarded when the broadcast arrives without a context.
        if(context != null && listener != null) {
            listener.onSwipeStateChanged(DimensionUtils.getNetworkState(context));
        }
    }
}
