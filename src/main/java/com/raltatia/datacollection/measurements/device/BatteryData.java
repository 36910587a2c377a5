/*
 * Maps the inherited plugged value to a schedule: any nonzero value, whatever the plug source,
 * gives POWER_CONNECTED, and zero gives POWER_DISCONNECTED.
 */
package com.raltatia.datacollection.measurements.device;

import com.raltatia.datacollection.schedules.types.ScheduleType;

public final class BatteryData extends BatteryRecord {

    @Override
    public final ScheduleType getSchedule() {
        if (this.plugged != 0) {
            return ScheduleType.POWER_CONNECTED;
        } else {
            return ScheduleType.POWER_DISCONNECTED;
        }
    }
}
