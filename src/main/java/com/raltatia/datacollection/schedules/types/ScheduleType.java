package com.raltatia.datacollection.schedules.types;

/** The events a record can raise to (re)schedule routines; each paired event names its complement. */
public enum ScheduleType {
    EMPTY,
    POWER_CONNECTED,
    POWER_DISCONNECTED,
    BATTERY_LOW,
    BATTERY_OKAY,
    CALL_STARTED,
    CALL_ENDED,
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    WIFI_ON,
    WIFI_OFF,
    SCREEN_ON,
    SCREEN_OFF,
    INTENSIVE_DATA_TRANSFER_ON,
    INTENSIVE_DATA_TRANSFER_OFF,
    SIGNIFICANT_LOCATION_AND_TIME_CHANGE;

    public ScheduleType complement;

    static {
        pair(POWER_CONNECTED, POWER_DISCONNECTED);
        pair(BATTERY_LOW, BATTERY_OKAY);
        pair(CALL_STARTED, CALL_ENDED);
        pair(WIFI_CONNECTED, WIFI_DISCONNECTED);
        pair(WIFI_ON, WIFI_OFF);
        pair(SCREEN_ON, SCREEN_OFF);
        pair(INTENSIVE_DATA_TRANSFER_ON, INTENSIVE_DATA_TRANSFER_OFF);
    }

    private static void pair(ScheduleType a, ScheduleType b) {
        a.complement = b;
        b.complement = a;
    }
}
