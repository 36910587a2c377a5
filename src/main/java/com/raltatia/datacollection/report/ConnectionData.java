package com.raltatia.datacollection.report;

import com.raltatia.datacollection.measurements.device.CellRecord;

/** The data of one connection shown by the UI: a cell record. */
public abstract class ConnectionData {
    public final CellRecord cellRecord;

    ConnectionData(CellRecord cellRecord) {
        this.cellRecord = cellRecord;
    }
}
