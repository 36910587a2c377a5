package com.raltatia.datacollection.measurements.device;

/** The device's traffic split into Wi-Fi and cellular: totals and deltas of bytes, packets and drops. */
public final class DataTrafficRecord {

    private DataTrafficRecord() {
    }

    public enum DataTrafficField {
        DT_DELTA_TX_BYTES_WIFI, DT_DELTA_RX_BYTES_WIFI, DT_DELTA_TX_BYTES_CELL, DT_DELTA_RX_BYTES_CELL,
        DT_TOT_TX_BYTES_WIFI, DT_TOT_RX_BYTES_WIFI, DT_TOT_TX_BYTES_CELL, DT_TOT_RX_BYTES_CELL,
        DT_DELTA_TX_DROPS_WIFI, DT_DELTA_TX_PACKETS_WIFI, DT_DELTA_TX_DROPS_CELL, DT_DELTA_TX_PACKETS_CELL,
        DT_DELTA_RX_DROPS_WIFI, DT_DELTA_RX_PACKETS_WIFI, DT_DELTA_RX_DROPS_CELL, DT_DELTA_RX_PACKETS_CELL,
        DT_TOT_TX_DROPS_WIFI, DT_TOT_TX_PACKETS_WIFI, DT_TOT_TX_DROPS_CELL, DT_TOT_TX_PACKETS_CELL,
        DT_TOT_RX_DROPS_WIFI, DT_TOT_RX_PACKETS_WIFI, DT_TOT_RX_DROPS_CELL, DT_TOT_RX_PACKETS_CELL
    }
}
