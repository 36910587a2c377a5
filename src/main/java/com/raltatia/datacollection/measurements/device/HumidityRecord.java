package com.raltatia.datacollection.measurements.device;

/** The relative-humidity sensor's reading. */
public final class HumidityRecord {

    private HumidityRecord() {
    }

    public enum HumidityField {
        HUMIDITY_ACC
    }
}
