/*
 * Measurement whose stop broadcasts the intensive-data-transfer-off action to
 * IntensiveDataTransferReceiver before running the base stop logic.
 */
package com.raltatia.datacollection.measurements.video;

import android.content.Intent;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

public class IntensiveTransferStop extends BaseMeasurement {

    @Override
    public final void stop() {
        // An explicit intent naming the receiver class delivers the broadcast to that component
        // rather than to any matching receiver.
        Intent command = new Intent(AppContext.context, IntensiveDataTransferReceiver.class);
        String action = "com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF";

        command.setAction(action);
        AppContext.context.sendBroadcast(command);
        new StringBuilder("sendBroadcast() called with: action = [")
                .append(action).append("]");

        super.stop();
    }
}
