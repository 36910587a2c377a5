package com.raltatia.datacollection.report;

import com.raltatia.datacollection.measurements.device.CellRecord;

/** A scanned cell, to be sent to the UI. */
public final class CellBundle extends ConnectionData {

    public CellBundle(CellRecord cellRecord) {
        super(cellRecord);
    }
}
